/*
 * Binds the expanded body of the friend-on-the-way notification: a LinearLayout root with title
 * and subtitle TextViews. inflate loads the layout and delegates to bind. bind requires both
 * children and throws a NullPointerException naming the first one missing. It holds no avatar
 * field, unlike the collapsed body binding, because this layout's bind looks up only these two
 * ids.
 */
package ru.selranex.dgismobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.selranex.dgismobile.AppResources;

public final class FriendOnTheWayExpandedBodyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView notificationSubtitle;

  @NonNull
  public final TextView notificationTitle;

  private FriendOnTheWayExpandedBodyBinding(@NonNull LinearLayout rootView,
      @NonNull TextView notificationSubtitle, @NonNull TextView notificationTitle) {
    this.rootView = rootView;
    this.notificationSubtitle = notificationSubtitle;
    this.notificationTitle = notificationTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FriendOnTheWayExpandedBodyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FriendOnTheWayExpandedBodyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added manually, so parent must be non-null whenever attachToParent
    // is true.
    View root = inflater.inflate(AppResources.layout.friend_on_the_way_expanded_body, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FriendOnTheWayExpandedBodyBinding bind(@NonNull View rootView) {
    // Holds the id under lookup so the failure path below can report which view was absent.
    int id;
    missingId: {
      // The subtitle is checked before the title, so when both are missing the message names
      // notification_subtitle.
      id = AppResources.id.notification_subtitle;
      TextView notificationSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (notificationSubtitle == null) {
        break missingId;
      }

      id = AppResources.id.notification_title;
      TextView notificationTitle = ViewBindings.findChildViewById(rootView, id);
      if (notificationTitle == null) {
        break missingId;
      }

      // The LinearLayout cast happens only after both lookups succeed, so a missing child is
      // reported ahead of a wrong root type.
      return new FriendOnTheWayExpandedBodyBinding((LinearLayout) rootView, notificationSubtitle,
          notificationTitle);
    }
    // Reached only through a break, with id naming the absent view's resource entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
