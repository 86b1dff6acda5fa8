package app.di

import android.content.Context
import android.content.SharedPreferences

object SharedPrefsRetry {

    /**
     * Starts the preference creation chain at attempt zero.
     */
    @JvmStatic
    fun createWithoutRetry(
        preferencesFactory: PreferencesFactory,
        context: Context,
        factory: () -> SharedPreferences,
    ): SharedPreferences? = preferencesFactory.createPreferences(
        context,
        0,
        factory,
    )

    @JvmStatic
    fun createWithRetry(
        preferencesFactory: PreferencesFactory,
        context: Context,
        name: Int,
        factory: () -> SharedPreferences,
    ): SharedPreferences? {
        // tryCount is one-based, so attempt (name) 0 is the first try.
        val tryCount = name + 1

        if(tryCount>1)
            Logger2.logError(tag = "SPTry", message = "count of try - $tryCount",)

        // Gives up with null on the tenth try to stop endless recursion.
        if(10==tryCount)
            return null

        val prefsResult = runCatching {
            factory()
        }

        //если создать не удалось и попыток больше 3-х, очищаем session_store
        if(prefsResult.isFailure && tryCount>3){
            val result = runCatching {
                context.getSharedPreferences(context.packageName + "session_store", 0).edit().clear().apply()
            }

            if (result.isFailure) {
                Logger2.logError(
                    tag = "SPTry",
                    message = result.exceptionOrNull().toString()
                )
            }
        }

        // On failure, hands the next attempt number back to the factory, which retries.
        return prefsResult.getOrNull() ?: preferencesFactory.createPreferences(
            context,
            tryCount,
            factory,
        )
    }
}
