/*
 * Supplies a last known map position: the device's last location fix when location permission is
 * granted, otherwise the last map viewport position saved in shared preferences. The static save
 * methods write that viewport pair, and getMapViewPortLastPosition reads it back.
 */
package ru.selranex.dgismobile;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

import ru.selranex.androidhelpers.SharedPreferencesHelper;
import ru.selranex.logging.Log;

class CachedLocation {
    private final static String TAG = "Grym/CachedLocation";
    public final static String VIEWPORT_LATITUDE_KEY = "viewport_last_latitude";
    public final static String VIEWPORT_LONGITUDE_KEY = "viewport_last_longitude";

    private Context mContext;

    public CachedLocation(final Context ctx) { mContext = ctx; }

    private Position getMapViewPortLastPosition(){
        SharedPreferences prefs = SharedPreferencesHelper.getQAndroidSharedPreference(mContext);
        Position pos = null;
        try {
            // The defaults 91 and 181 lie outside the latitude and longitude ranges. A position
            // that was never saved therefore comes back out of range rather than as null.
            pos = new Position(prefs.getFloat(VIEWPORT_LATITUDE_KEY, 91f)
                    , prefs.getFloat(VIEWPORT_LONGITUDE_KEY, 181f));
        } catch (Throwable exc) {
            Log.e(TAG, "Failed to get last known position of map viewport");
        }
        return pos;
    }

    private Position getDeviceLastKnownPosition() {
        if(mContext == null) {
            Log.e(TAG, "Context is null in getLastKnownPosition");
            return null;
        }

        // Either coarse or fine permission is enough; null is returned only when both are missing.
        if(androidx.core.content.ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                androidx.core.content.ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG, "Location permission not granted");
            return null;
        }
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        // Providers are tried in the order returned, and the first non-null fix is used, not the
        // newest. Its coordinates are narrowed to float.
        for (String provider : providers) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                return new Position((float) location.getLatitude(), (float) location.getLongitude());
            }
        }

        return null;
    }

    public Position getlastKnownPosition()
    {
        Position deviceLastKnownPosition = getDeviceLastKnownPosition();
        // Falls back to the stored viewport when there is no device fix or isValid rejects it.
        if(deviceLastKnownPosition != null && deviceLastKnownPosition.isValid())
            return deviceLastKnownPosition;
        return getMapViewPortLastPosition();
    }

    public static void saveViewportLastPosition(Context context, float latitude, float longitude)
    {
        SharedPreferences prefs = SharedPreferencesHelper.getQAndroidSharedPreference(context);
        saveViewportLastPosition(prefs, new Position(latitude, longitude));
    }

    public static void saveViewportLastPosition(SharedPreferences prefs, Position position)
    {
        try {
            // commit writes synchronously on the calling thread; failures are logged and ignored.
            prefs.edit()
                    .putFloat(VIEWPORT_LATITUDE_KEY, position.latitude)
                    .putFloat(VIEWPORT_LONGITUDE_KEY, position.longitude)
                    .commit();
        } catch (Throwable exc) {
            Log.e(TAG, "Failed to save viewport last position. Exception " + exc);
        }
    }
}
