/*
 * Wraps a RamStorage so it can be passed around and looked up as one holder.
 */
package app.di

public class EventStorageHolder(
    public val eventStorage: RamStorage,
)
