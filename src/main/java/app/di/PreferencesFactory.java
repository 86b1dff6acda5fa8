package app.di;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.functions.Function0;

/**
 * Creates SharedPreferences for a context: i is the number of tries made so far and function0
 * builds the preferences (see SharedPrefsRetry); null when no try succeeded.
 */
public interface PreferencesFactory {
    SharedPreferences createPreferences(Context context, int i, Function0<? extends SharedPreferences> function0);
}
