/*
 * Reads the Google Play Services advertising identifier and wraps it in an AdvertisementInfo. It
 * returns null instead of throwing whenever the identifier cannot be read, so callers must check
 * for null.
 */
package ru.selranex.qsdk;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import ru.selranex.logging.Log;

public class AdvertisementInfoGMS
{
    public static final String TAG = "Grym/AdInfoGMS";
    public static AdvertisementInfo getAdvertisingIdInfo(Context context)
    {
        try
        {
            // The cached availability check runs first, so a device without Play Services returns
            // null without calling the identifier client.
            if (!ApiAvailability.isGooglePlayServicesAvailable(context.getApplicationContext()))
            {
                Log.w(TAG, "getAdvertisingIdInfo: Google Play Services are not available.");
                return null;
            }
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
            return new AdvertisementInfo(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
        }
        catch (GooglePlayServicesNotAvailableException ignored)
        {
            // Thrown by the identifier client itself, so this path can still be reached after the
            // cached check passed.
            Log.i(TAG, "getAdvertisingIdInfo: GMS not available.");
            return null;
        }
        catch (Throwable th)
        {
            // Any other failure, errors included, is logged as a warning and also yields null.
            Log.w(TAG, "getAdvertisingIdInfo: exception: ", th);
            return null;
        }
    }
}
