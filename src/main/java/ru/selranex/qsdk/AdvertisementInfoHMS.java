/*
 * Reads the advertising identifier through the HMS identifier client, and only on API 26 or later
 * where the manufacturer matches "HUAWEI". It returns null on every other device and on any
 * failure.
 */
package ru.selranex.qsdk;

import android.content.Context;
import android.os.Build;

import com.huawei.hms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;

import ru.selranex.logging.Log;

public class AdvertisementInfoHMS
{
    public static final String TAG = "Grym/AdInfoHMS";
    public static AdvertisementInfo getAdvertisingIdInfo(Context context)
    {
        try
        {
            // The manufacturer is compared case-insensitively, so "Huawei" and "HUAWEI" both pass.
            if (Build.VERSION.SDK_INT >= 26 && Build.MANUFACTURER.equalsIgnoreCase("HUAWEI"))
            {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                return new AdvertisementInfo(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
            }
            else
            {
                Log.i(TAG, "[OAID] Avoid reading on this device.");
            }
        }
        catch (IOException ignored)
        {
        }
        catch (Throwable thr)
        {
            Log.w(TAG, "[OAID] getAdvertisingIdInfo: unexpected exception: ", thr);
        }
        // Reached from the non-matching branch and after any caught exception; an IOException is
        // swallowed without logging.
        return null;
    }
}
