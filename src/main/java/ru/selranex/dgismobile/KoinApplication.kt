/*
 * Starts Koin with the application context and Koin logging turned off. It registers one
 * UserInfoProvider singleton, built from the app's shared preferences, and loads that module next
 * to each feature module.
 */
package ru.selranex.dgismobile

import android.app.Application
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.GlobalContext
import org.koin.core.logger.Level
import org.koin.dsl.module
import ru.selranex.androidhelpers.SharedPreferencesHelper
import ru.selranex.backgroundphotoupload.backgroundPhotoUploadModule
import ru.selranex.friendsonmap.friendsOnMapModule
import ru.selranex.messenger.messengerModule
import ru.selranex.qsdk.UserInfoProvider

object KoinApplication {
    @JvmStatic
    fun start(application: Application) {
        // The definition is lazy, so androidContext() inside it resolves the context registered
        // below only when UserInfoProvider is first requested.
        val userInfoModule =
            module {
                single<UserInfoProvider> {
                    UserInfoProvider(
                        SharedPreferencesHelper.getQAndroidSharedPreference(
                            androidContext(),
                        ),
                    )
                }
            }
        GlobalContext.startKoin {
            androidLogger(Level.NONE)
            // Must be set for any definition that calls androidContext(), including the
            // UserInfoProvider one above.
            androidContext(application)
            // each feature module is loaded together with the shared UserInfoProvider module
            modules(userInfoModule, friendsOnMapModule)
            modules(userInfoModule, backgroundPhotoUploadModule)
            modules(userInfoModule, messengerModule)
        }
    }
}
