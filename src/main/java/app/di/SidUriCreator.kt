/*
 * The three constructor arguments are plain parameters, so no properties are exposed.
 */
package app.di

class SidUriCreator(
    generalRamStorage: GeneralRamStorage,
    authRamStorage: AuthRamStorage,
    configInteractor: ConfigInitializer,
)
