/*
 * Binds the notification_header layout: a LinearLayout root with one required TextView, app_name,
 * exposed as appName. inflate creates the tree and bind checks and wraps it.
 */
package ru.selranex.dgismobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBindings;

public final class NotificationHeaderBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView appName;

  private NotificationHeaderBinding(@NonNull LinearLayout rootView, @NonNull TextView appName) {
    this.rootView = rootView;
    this.appName = appName;
  }

  @NonNull
  public static NotificationHeaderBinding bind(@NonNull View rootView) {
    int id;
    // If the app_name lookup returns null, the break jumps to the throw with id still set, so the
    // message names that view.
    missingId: {
      id = ru.selranex.dgismobile.AppResources.id.app_name;
      TextView appName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (appName == null) {
        break missingId;
      }

      // The cast to LinearLayout happens only after the child is found; a root of another type
      // then throws ClassCastException.
      return new NotificationHeaderBinding((LinearLayout) rootView, appName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static NotificationHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationHeaderBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater returns the layout's root because attachToRoot is false; attachToParent true
    // requires a non-null parent.
    View root = inflater.inflate(ru.selranex.dgismobile.AppResources.layout.notification_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
