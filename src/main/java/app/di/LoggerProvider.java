package app.di;

import browser.TabSession;

/**
 * Returns the shared tab session callback held by CustomTabServiceConnection.
 */
public abstract class LoggerProvider {
    public static TabSession getLogger() {
        return CustomTabServiceConnection.connectionCallback;
    }
}
