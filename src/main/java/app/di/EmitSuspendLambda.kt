/*
 * Suspending extension that hands an SdkEvent to the dispatcher's eventChannel through emit.
 */
package app.di

suspend fun EventDispatcher.emitEvent(event: SdkEvent) {
    eventChannel.emit(event)
}
