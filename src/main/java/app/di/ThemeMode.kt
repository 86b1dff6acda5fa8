package app.di

/**
 * The theme the SDK screens use: follow the system setting, or force dark or light.
 */
enum class ThemeMode {
    /**
     * AUTO follows the system setting; DARK and LIGHT ignore it.
     */
    AUTO,
    DARK,
    LIGHT,
}
