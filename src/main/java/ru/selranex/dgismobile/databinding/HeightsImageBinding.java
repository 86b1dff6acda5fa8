/*
 * Wraps the heights_image layout, whose whole tree is one ImageView. The root and heightsImage are
 * therefore the same object, and bind needs no child lookup.
 */
package ru.selranex.dgismobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

public final class HeightsImageBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView heightsImage;

  private HeightsImageBinding(@NonNull ImageView rootView, @NonNull ImageView heightsImage) {
    this.rootView = rootView;
    this.heightsImage = heightsImage;
  }

  @NonNull
  public static HeightsImageBinding bind(@NonNull View rootView) {
    // This explicit check is the only null guard, because casting null to ImageView would succeed.
    // A non-null root of another type fails at the cast with ClassCastException instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    ImageView heightsImage = (ImageView) rootView;

    return new HeightsImageBinding((ImageView) rootView, heightsImage);
  }

  @NonNull
  public static HeightsImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeightsImageBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the returned view is the inflated ImageView itself; when attaching
    // is requested, addView needs a non-null parent.
    View root = inflater.inflate(ru.selranex.dgismobile.AppResources.layout.heights_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public ImageView getRoot() {
    return rootView;
  }
}
