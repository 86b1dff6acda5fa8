/*
 * Returns the module definition held by the ThemeBindings lazy binding, which resolves it on first
 * use.
 */
package app.di;

import app.sid.ThemeBindings;
import modules.ModuleDefinition;

public final class ThemeRepository {
    public final ModuleDefinition getThemeState() {
        return (ModuleDefinition) ThemeBindings.lazyBinding().getValue();
    }
}
