/*
 * Binds the navigation_notification_collapsed layout. Its LinearLayout root is also exposed as
 * navigationRootCollapsed and holds one required TextView found by the notification_text ID.
 * inflate builds the tree, bind checks the child and wraps it, and getRoot returns the root.
 */
package ru.selranex.dgismobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBindings;

public final class NavigationNotificationCollapsedBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout navigationRootCollapsed;

  @NonNull
  public final TextView notificationText;

  private NavigationNotificationCollapsedBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout navigationRootCollapsed, @NonNull TextView notificationText) {
    this.rootView = rootView;
    this.navigationRootCollapsed = navigationRootCollapsed;
    this.notificationText = notificationText;
  }

  @NonNull
  public static NavigationNotificationCollapsedBinding bind(@NonNull View rootView) {
    // The root is cast before the lookup, so a non-LinearLayout root throws ClassCastException
    // before any missing-view check.
    LinearLayout navigationRootCollapsed = (LinearLayout) rootView;

    int id;
    missingId: {
      // NavigationNotificationExpandedBinding looks up the same ID, so code holding either binding
      // reaches the text through a field named notificationText.
      id = ru.selranex.dgismobile.AppResources.id.notification_text;
      TextView notificationText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (notificationText == null) {
        break missingId;
      }

      return new NavigationNotificationCollapsedBinding((LinearLayout) rootView,
          navigationRootCollapsed, notificationText);
    }
    // Only the break above leads here, with id holding notification_text; getResourceName turns it
    // into the name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static NavigationNotificationCollapsedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavigationNotificationCollapsedBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the LinearLayout root, not parent; attaching is
    // manual and needs a non-null parent.
    View root = inflater.inflate(ru.selranex.dgismobile.AppResources.layout.navigation_notification_collapsed, parent, false);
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
