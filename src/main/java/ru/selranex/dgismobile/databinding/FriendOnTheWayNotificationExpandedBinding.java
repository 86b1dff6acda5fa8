/*
 * Binds the expanded friend-on-the-way notification container, whose only exposed view is the
 * LinearLayout root. That root is held both as rootView behind getRoot and as
 * friendOnTheWayLayoutRootExpanded. bind performs no child lookups, so it fails only on a null or
 * wrongly typed root.
 */
package ru.selranex.dgismobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.selranex.dgismobile.AppResources;

public final class FriendOnTheWayNotificationExpandedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout friendOnTheWayLayoutRootExpanded;

  private FriendOnTheWayNotificationExpandedBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout friendOnTheWayLayoutRootExpanded) {
    this.rootView = rootView;
    this.friendOnTheWayLayoutRootExpanded = friendOnTheWayLayoutRootExpanded;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FriendOnTheWayNotificationExpandedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FriendOnTheWayNotificationExpandedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation followed by a manual addView, which needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(AppResources.layout.friend_on_the_way_notification_expanded, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FriendOnTheWayNotificationExpandedBinding bind(@NonNull View rootView) {
    // Without this check, casting null to LinearLayout would succeed and build a binding whose
    // root is null, since no lookup touches rootView first.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a LinearLayout throws ClassCastException here.
    LinearLayout friendOnTheWayLayoutRootExpanded = (LinearLayout) rootView;

    return new FriendOnTheWayNotificationExpandedBinding((LinearLayout) rootView,
        friendOnTheWayLayoutRootExpanded);
  }
}
