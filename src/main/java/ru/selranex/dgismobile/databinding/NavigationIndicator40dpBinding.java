/*
 * Wraps the navigation_indicator_40dp layout, a lone ImageView that serves both as the root and as
 * progressBarIndicator40dp.
 */
package ru.selranex.dgismobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

public final class NavigationIndicator40dpBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView progressBarIndicator40dp;

  private NavigationIndicator40dpBinding(@NonNull ImageView rootView,
      @NonNull ImageView progressBarIndicator40dp) {
    this.rootView = rootView;
    this.progressBarIndicator40dp = progressBarIndicator40dp;
  }

  @NonNull
  public static NavigationIndicator40dpBinding bind(@NonNull View rootView) {
    // This explicit check is the only null guard, because the cast below accepts null; a root of
    // another type throws ClassCastException there.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    ImageView progressBarIndicator40dp = (ImageView) rootView;

    return new NavigationIndicator40dpBinding((ImageView) rootView, progressBarIndicator40dp);
  }

  @NonNull
  public static NavigationIndicator40dpBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the ImageView is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavigationIndicator40dpBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false means root is the ImageView itself rather than parent,
    // which is what bind expects.
    View root = inflater.inflate(ru.selranex.dgismobile.AppResources.layout.navigation_indicator_40dp, parent, false);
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
