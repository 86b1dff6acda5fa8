/*
 * Wraps the navigation_indicator_24dp layout, whose only view is an ImageView root. That root is
 * also exposed as progressBarIndicator24dp.
 */
package ru.selranex.dgismobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

public final class NavigationIndicator24dpBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView progressBarIndicator24dp;

  private NavigationIndicator24dpBinding(@NonNull ImageView rootView,
      @NonNull ImageView progressBarIndicator24dp) {
    this.rootView = rootView;
    this.progressBarIndicator24dp = progressBarIndicator24dp;
  }

  @NonNull
  public static NavigationIndicator24dpBinding bind(@NonNull View rootView) {
    // No child lookup follows, and casting null would not fail, so a null root is rejected here
    // with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    ImageView progressBarIndicator24dp = (ImageView) rootView;

    return new NavigationIndicator24dpBinding((ImageView) rootView, progressBarIndicator24dp);
  }

  @NonNull
  public static NavigationIndicator24dpBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless inflation: the root is neither attached nor given layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavigationIndicator24dpBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater returns the ImageView itself because attachToRoot is false; attachToParent true
    // then requires a non-null parent for addView.
    View root = inflater.inflate(ru.selranex.dgismobile.AppResources.layout.navigation_indicator_24dp, parent, false);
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
