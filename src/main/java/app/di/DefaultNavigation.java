/*
 * Static accessor that always returns NavigationMode.DEFAULT.
 */
package app.di;

public abstract class DefaultNavigation {
    public static NavigationMode getDefaultNavigation() {
        return NavigationMode.DEFAULT;
    }
}
