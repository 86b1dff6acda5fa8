/*
 * Forwards SurfaceTexture frame-available callbacks to native code through a pointer set by
 * setNativePtr; while the pointer is zero, frames are dropped.
 */
package ru.selranex.qsdk;

import android.graphics.SurfaceTexture;

import ru.selranex.logging.Log;

public class SurfaceTextureOnFrameAvailableListener implements SurfaceTexture.OnFrameAvailableListener {
	private static final String TAG = "Grym/SurfTexListener";
	
	private long mNativePtr = 0;

	@Override
	public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
		try {
			if (mNativePtr != 0) {
				frameAvailable(mNativePtr);
			}
		}
		catch (Throwable e) {
			Log.e(TAG, "frameAvailable exception: ", e);
		}
	}

	/**
	 * This shares the object lock with onFrameAvailable, so once a call setting zero returns, no
	 * callback can still be using the old pointer.
	 */
	public synchronized void setNativePtr(long nativePtr) { mNativePtr = nativePtr; }

	public static native void frameAvailable(long nativePtr);
}
