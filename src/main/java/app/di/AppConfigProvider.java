/*
 * Static accessor that always returns LoadState.DEFAULT as the default mode.
 */
package app.di;

public abstract class AppConfigProvider {
    public static LoadState getDefaultMode() {
        return LoadState.DEFAULT;
    }
}
