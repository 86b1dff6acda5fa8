/*
 * Casts any object to a screen capture callback; an object of another type throws
 * ClassCastException.
 */
package ru.selranex.dgismobile;

import android.app.Activity.ScreenCaptureCallback;

public abstract class ScreenCaptureCallbacks {
  public static ScreenCaptureCallback asScreenCaptureCallback(Object callback) {
    return (ScreenCaptureCallback) callback;
  }
}
