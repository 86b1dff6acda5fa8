/*
 * Creates SharedPreferences while tracking a count of attempts. createWithoutRetry hands the
 * factory an attempt count of zero, while createWithRetry runs the given builder and, on failure,
 * hands the factory the next count.
 */
package app.di

import android.content.Context
import android.content.SharedPreferences

object SharedPrefsRetry {

    @JvmStatic
    fun createWithoutRetry(
        factory: PreferencesFactory,
        context: Context,
        getPrefs: () -> SharedPreferences,
    ): SharedPreferences? = factory.createPreferences(
        context,
        0,
        getPrefs,
    )

    @JvmStatic
    fun createWithRetry(
        factory: PreferencesFactory,
        context: Context,
        attempt: Int,
        createRules: () -> SharedPreferences,
    ): SharedPreferences? {
        val tryCount = attempt + 1

        if(tryCount>1)
            Logger2.logError(tag = "SPTry", message = "count of try - $tryCount",)

        // Attempt 9 gives a tryCount of 10, so null is returned before createRules runs.
        if(10==tryCount)
            return null

        val prefsResult = runCatching {
            createRules()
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

        // Only a failure reaches the factory, which receives tryCount as its attempt count.
        return prefsResult.getOrNull() ?: factory.createPreferences(
            context,
            tryCount,
            createRules,
        )
    }
}
