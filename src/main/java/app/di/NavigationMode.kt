package app.di

/**
 * How the SDK navigates; [DefaultNavigation] supplies [DEFAULT].
 */
enum class NavigationMode {
    /**
     * The only value, so every NavigationMode is DEFAULT.
     */
    DEFAULT,
}
