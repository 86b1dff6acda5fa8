/*
 * Pairs a StorageComponents bundle with an EventChannelHolder as two read-only properties, with no
 * behaviour of its own.
 */
package app.di

class ElkAnalyticHolder(
    val elkAnalytic: StorageComponents,
    val eventStorage: EventChannelHolder,
)
