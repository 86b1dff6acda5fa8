/*
 * Answers whether platform features are present. Login hints depend only on the API level, SID
 * login is never reported available, and Google Play Services availability is checked once and
 * cached for the life of the process.
 */
package ru.selranex.qsdk;

import android.content.Context;
import android.os.Build;

import com.google.android.gms.common.GoogleApiAvailability;

import ru.selranex.logging.Log;

public class ApiAvailability
{
    private static final String TAG = "Grym/ApiAvailability";
    /**
     * Set once the Play Services check has run, whether it succeeded or threw; after that
     * mAvailable is returned without asking again.
     */
    private static boolean mAvailableChecked = false;
    private static boolean mAvailable = false;

    /**
     * Turns a Play Services status code into its name for logging; a code not listed comes back as
     * "UnknownCode#" followed by the number.
     */
    private static final String googlePlayServicesAvailabiltyToString(int code)
    {
        switch (code)
        {
            case 0: return "SUCCESS";
            case 1: return "SERVICE_MISSING";
            case 18: return "SERVICE_UPDATING";
            case 2: return "SERVICE_VERSION_UPDATE_REQUIRED";
            case 3: return "SERVICE_DISABLED";
            case 9: return "SERVICE_INVALID";
            default: return "UnknownCode#" + code;
        }
    }

    synchronized static public boolean isLoginHintAvailable()
    {
        return Build.VERSION.SDK_INT >= 26;
    }

    synchronized static public boolean isSIDLoginAvailable()
    {
        return false;
    }

    /**
     * Synchronized with the other static methods, so concurrent first calls cannot both run the
     * check; the context passed on the first call decides the cached answer.
     */
    synchronized static public boolean isGooglePlayServicesAvailable(Context context)
    {
        if (!mAvailableChecked)
        {
            try
            {
                GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
                int code = availability.isGooglePlayServicesAvailable(context);
                // Only status code 0 counts as available; any other code gives false, even one the
                // user could resolve.
                mAvailable = (code == 0);
                Log.i(TAG, "isGooglePlayServicesAvailable: " + mAvailable + ", code: " +
                    googlePlayServicesAvailabiltyToString(code) + ", resolvable: " +
                    ((mAvailable || availability.isUserResolvableError(code)) ? "YES" : "NO"));
            }
            catch (Throwable thr)
            {
                Log.e(TAG, "isGooglePlayServicesAvailable exception: " + thr);
                mAvailable = false;
            }
            // Set after the catch too, so an exception is cached as unavailable and is not
            // retried.
            mAvailableChecked = true;
        }
        return mAvailable;
    }
}
