/*
 * Returns the shared DefaultRepository.instance as a module definition on every call.
 */
package app.di;

import modules.ModuleDefinition;

public final class RepositoryProvider2 {
    public final ModuleDefinition getRepository() {
        return DefaultRepository.instance;
    }
}
