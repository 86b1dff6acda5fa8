package app.di

/**
 * The link being loaded with its id (the id may be missing); [TokenViewModel] takes it into its
 * link state through [LinkStateCollector].
 */
typealias AuthLoading = Pair<String, Int?>
