package app.di

/**
 * The state a screen starts from before the UI RAM storage has delivered anything: no entry.
 */
object NullEntryMapper
