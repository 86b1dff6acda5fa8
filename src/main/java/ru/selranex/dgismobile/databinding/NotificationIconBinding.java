/*
 * Wraps the notification_icon layout, a single ImageView that is both the root and
 * notificationIcon, so bind just checks and casts it.
 */
package ru.selranex.dgismobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

public final class NotificationIconBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView notificationIcon;

  private NotificationIconBinding(@NonNull ImageView rootView,
      @NonNull ImageView notificationIcon) {
    this.rootView = rootView;
    this.notificationIcon = notificationIcon;
  }

  @NonNull
  public static NotificationIconBinding bind(@NonNull View rootView) {
    // Casting null would not fail, so this check stops a null root from producing a holder with
    // null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    ImageView notificationIcon = (ImageView) rootView;

    return new NotificationIconBinding((ImageView) rootView, notificationIcon);
  }

  @NonNull
  public static NotificationIconBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the ImageView detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationIconBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the result the ImageView itself; attaching is manual and needs a
    // non-null parent.
    View root = inflater.inflate(ru.selranex.dgismobile.AppResources.layout.notification_icon, parent, false);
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
