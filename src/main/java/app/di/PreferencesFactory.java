package app.di;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.functions.Function0;

/**
 * Creates SharedPreferences for a context; the meaning of i and function0 is left to
 * implementations.
 */
public interface PreferencesFactory {
    SharedPreferences createPreferences(Context context, int i, Function0 function0);
}
