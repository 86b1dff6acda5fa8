package app.di

/**
 * Exposes the given ElkEventObserver through a public property for lookup.
 */
public class ElkEventObserverHolder(
    elkEventObserver: ElkEventObserver,
) {
    public val observer: ElkEventObserver = elkEventObserver
}
