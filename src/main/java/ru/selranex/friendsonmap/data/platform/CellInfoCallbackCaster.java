/*
 * Casts any object to TelephonyManager.CellInfoCallback; an object of another type throws
 * ClassCastException.
 */
package ru.selranex.friendsonmap.data.platform;

public abstract class CellInfoCallbackCaster {
    public static android.telephony.TelephonyManager.CellInfoCallback asCellInfoCallback(Object callback) {
        return (android.telephony.TelephonyManager.CellInfoCallback) callback;
    }
}
