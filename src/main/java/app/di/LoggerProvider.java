/*
 * Returns the connection callback from CustomTabServiceConnection's companion, typed as a Custom
 * Tabs callback.
 */
package app.di;

import androidx.browser.customtabs.CustomTabsCallback;

public abstract class LoggerProvider {
    public static CustomTabsCallback getLogger() {
        return CustomTabServiceConnection.Companion.getConnectionCallback();
    }
}
