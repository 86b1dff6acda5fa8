/*
 * Forwards Android Auto connection changes to native code. setNativePtr stores the native pointer
 * under a shared lock. bindOnStateChanged posts to the main looper, creates a CarConnection and
 * observes its connection type, using the context cast to AppCompatActivity as the lifecycle
 * owner. Each change is reported as true only for the projection type, and changes arriving while
 * the pointer is zero are logged and dropped.
 */
package ru.selranex.car;

import android.content.Context;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.car.app.connection.CarConnection;

import ru.selranex.logging.Log;

public class CarConnectionTracker
{
    private static final String TAG = "Grym/CarConnectionTracker";
    private static long mNativePtr = 0;
    /**
     * Guards mNativePtr so that the native call and a pointer reset never overlap.
     */
    private static final Object mMutex = new Object();
    private static CarConnection mCarConnection = null;

    public static void setNativePtr(long nativePtr) {
        synchronized (mMutex) {
            mNativePtr = nativePtr;
        }
    }

    public static void bindOnStateChanged(final Context context) {
        try  {
            // LiveData observers must be registered on the main thread, hence the post.
            new Handler(context.getMainLooper()).post(() -> {
                try {
                    mCarConnection = new CarConnection(context);
                    // A context that is not an AppCompatActivity throws here, and the outer catch
                    // logs it.
                    mCarConnection.getType().observe((AppCompatActivity)context, state -> {
                        synchronized (mMutex) {
                            if (mNativePtr != 0) {
                                try {
                                    // Not-connected and native connection types both map to false.
                                    nativeOnCarConnectionStateChanged(state == CarConnection.CONNECTION_TYPE_PROJECTION);
                                } catch (Throwable t)  {
                                    Log.e(TAG, "Exception during nativeOnCarConnectionStateChanged call: ", t);
                                }
                            } else {
                                Log.w(TAG, "Received change state car connection but native side is not alive");
                            }
                        }
                    });
                }  catch (Throwable t) {
                    Log.e(TAG,"create CarConnection exception: " + t);
                }
            });
        } catch (Throwable t)  {
            Log.e(TAG, "create CarConnection handler exception: " + t);
        }
    }

    public static native void nativeOnCarConnectionStateChanged(boolean connected);
}
