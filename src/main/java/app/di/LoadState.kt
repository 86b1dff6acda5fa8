package app.di

/**
 * Where a web screen's page load stands: [DEFAULT] before a load and after the screen leaves,
 * [LOADING] while a load is under way.
 */
enum class LoadState {
    /**
     * DEFAULT is both the starting state and the reset state; ElkViewModel.reload sets it too.
     */
    DEFAULT,
    LOADING,
}
