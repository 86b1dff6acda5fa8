/*
 * Returns the shared DefaultSession.instance as a module definition on every call.
 */
package app.di;

import modules.ModuleDefinition;

public final class SessionProvider2 {
    public final ModuleDefinition getSession() {
        return DefaultSession.instance;
    }
}
