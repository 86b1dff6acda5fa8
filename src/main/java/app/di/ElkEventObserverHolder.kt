package app.di

/**
 * Exposes the given event storage (the source of ELK click events) through a public property for
 * lookup.
 */
public class ElkEventObserverHolder(
    storageComponents: EventStorageHolder,
) {
    public val observer: EventStorageHolder = storageComponents
}
