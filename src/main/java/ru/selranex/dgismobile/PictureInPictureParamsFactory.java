/*
 * Returns a new, empty picture-in-picture parameters builder on each call.
 */
package ru.selranex.dgismobile;

import android.app.PictureInPictureParams;

public abstract class PictureInPictureParamsFactory {
  public static PictureInPictureParams.Builder newBuilder() {
    return new PictureInPictureParams.Builder();
  }
}
