package app.di

import events.Event

/**
 * Suspends until the event channel accepts the event.
 */
suspend fun EventDispatcher.emitEvent(event: Event) {
    eventChannel.emit(event)
}
