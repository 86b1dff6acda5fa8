/*
 * Passes keep-alive button clicks to native code. onReceive takes the KeepaliveButtonCallback
 * string and hands it, with the stored native pointer, to nativeClickCallback. It holds the class
 * lock that setNativePtr also takes while doing so.
 */
package ru.selranex.dgismobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.selranex.logging.Log;

public class UpdateServiceBackgroundWorkReceiver extends BroadcastReceiver {
    public static final String ACTION = "ru.selranex.dgismobile.UPDATE_SERVICE_BACKGROUND_WORK";
    private static final String TAG = "Grym/UpServiceBgReceiver";
    /**
     * Zero means no native side is registered; both reads and writes hold the class lock, so the
     * pointer cannot change during a callback.
     */
    private static long mNativePtr;
    public static native void nativeClickCallback(long nativePtr, String id);
    public static synchronized void setNativePtr(long nativePtr) {
        mNativePtr = nativePtr;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String buttonCallbackData = intent.getStringExtra("KeepaliveButtonCallback");
        // Intents without a non-empty callback string are logged and ignored.
        if (buttonCallbackData == null || buttonCallbackData.isEmpty()) {
            Log.w(TAG, "Received unknown intent: " + intent.toString());
            return;
        }
        Log.i(TAG, "Received button click");
        synchronized(UpdateServiceBackgroundWorkReceiver.class) {
            // A click that arrives while no pointer is registered is only logged and dropped.
            if (mNativePtr != 0) {
                try {
                    nativeClickCallback(mNativePtr, buttonCallbackData);
                } catch (Throwable e) {
                    Log.e(TAG, "Exception during nativeClickCallback call: ", e);
                }
            } else {
                Log.w(TAG, "Received button click but native side is not alive");
            }
        }
    }
}
