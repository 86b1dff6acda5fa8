/*
 * Binds the notification_actions layout: a LinearLayout root holding two required TextViews with
 * the IDs action1 and action2. The root is not stored in a public field and is reachable only
 * through getRoot. Both inflate overloads create the tree and pass it to bind.
 */
package ru.selranex.dgismobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBindings;

public final class NotificationActionsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView action1;

  @NonNull
  public final TextView action2;

  private NotificationActionsBinding(@NonNull LinearLayout rootView, @NonNull TextView action1,
      @NonNull TextView action2) {
    this.rootView = rootView;
    this.action1 = action1;
    this.action2 = action2;
  }

  @NonNull
  public static NotificationActionsBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in order, action1 then action2. The first null one breaks out with id set to
    // its ID, so the exception names that view; for example, it names action2 when only action1
    // resolves.
    missingId: {
      id = ru.selranex.dgismobile.AppResources.id.action1;
      TextView action1 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (action1 == null) {
        break missingId;
      }

      id = ru.selranex.dgismobile.AppResources.id.action2;
      TextView action2 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (action2 == null) {
        break missingId;
      }

      // The root is cast only after both lookups succeed, so a missing child is reported before a
      // wrong root type.
      return new NotificationActionsBinding((LinearLayout) rootView, action1, action2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static NotificationActionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationActionsBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view the layout root; when requested, addView attaches
    // it and needs a non-null parent.
    View root = inflater.inflate(ru.selranex.dgismobile.AppResources.layout.notification_actions, parent, false);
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
