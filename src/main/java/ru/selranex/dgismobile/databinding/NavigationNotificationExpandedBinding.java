/*
 * Binds the navigation_notification_expanded layout. Its LinearLayout root is also exposed as
 * navigationRootExpanded and holds a required TextView with the notification_text ID. Both inflate
 * overloads end in bind, which checks the child and stores both references in final fields
 * returned with the holder.
 */
package ru.selranex.dgismobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBindings;

public final class NavigationNotificationExpandedBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout navigationRootExpanded;

  @NonNull
  public final TextView notificationText;

  private NavigationNotificationExpandedBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout navigationRootExpanded, @NonNull TextView notificationText) {
    this.rootView = rootView;
    this.navigationRootExpanded = navigationRootExpanded;
    this.notificationText = notificationText;
  }

  @NonNull
  public static NavigationNotificationExpandedBinding bind(@NonNull View rootView) {
    // The root cast comes first, so a root of the wrong type fails with ClassCastException instead
    // of the missing-view exception.
    LinearLayout navigationRootExpanded = (LinearLayout) rootView;

    int id;
    missingId: {
      // NavigationNotificationCollapsedBinding uses the same ID, so the two holders expose the
      // text under the same field name.
      id = ru.selranex.dgismobile.AppResources.id.notification_text;
      TextView notificationText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (notificationText == null) {
        break missingId;
      }

      return new NavigationNotificationExpandedBinding((LinearLayout) rootView,
          navigationRootExpanded, notificationText);
    }
    // id still holds notification_text when this runs; its resource name goes into the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static NavigationNotificationExpandedBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the root gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavigationNotificationExpandedBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the inflated LinearLayout rather than parent, so bind receives
    // the layout's own root.
    View root = inflater.inflate(ru.selranex.dgismobile.AppResources.layout.navigation_notification_expanded, parent, false);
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
