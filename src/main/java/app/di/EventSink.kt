package app.di

/**
 * Accepts SDK events for delivery to their collectors.
 */
interface EventSink {
    /**
     * The single entry point: every SdkEvent, DeepLink included, is handed over here.
     */
    fun onEvent(event: SdkEvent)
}
