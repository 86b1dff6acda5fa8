/*
 * Binds the collapsed friend-on-the-way notification container: a LinearLayout root and a
 * ProgressBar found by id. The root is also exposed as friendOnTheWayLayoutRootCollapsed, so that
 * field and getRoot() return the same view. inflate loads the layout and defers to bind. bind
 * throws a NullPointerException naming collapsed_progress_bar if the bar is absent.
 */
package ru.selranex.dgismobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.selranex.dgismobile.AppResources;

public final class FriendOnTheWayNotificationCollapsedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar collapsedProgressBar;

  @NonNull
  public final LinearLayout friendOnTheWayLayoutRootCollapsed;

  private FriendOnTheWayNotificationCollapsedBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar collapsedProgressBar,
      @NonNull LinearLayout friendOnTheWayLayoutRootCollapsed) {
    this.rootView = rootView;
    this.collapsedProgressBar = collapsedProgressBar;
    this.friendOnTheWayLayoutRootCollapsed = friendOnTheWayLayoutRootCollapsed;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FriendOnTheWayNotificationCollapsedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FriendOnTheWayNotificationCollapsedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the parent only supplies layout params. If attachToParent is
    // true, parent must be non-null for the addView below.
    View root = inflater.inflate(AppResources.layout.friend_on_the_way_notification_collapsed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FriendOnTheWayNotificationCollapsedBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // collapsed_progress_bar is the only child looked up, so it is the only id this method can
      // report as missing.
      id = AppResources.id.collapsed_progress_bar;
      ProgressBar collapsedProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (collapsedProgressBar == null) {
        break missingId;
      }

      // The root cast comes after the progress bar is found. A missing bar is reported by id
      // before the root type is checked.
      LinearLayout friendOnTheWayLayoutRootCollapsed = (LinearLayout) rootView;

      return new FriendOnTheWayNotificationCollapsedBinding((LinearLayout) rootView,
          collapsedProgressBar, friendOnTheWayLayoutRootCollapsed);
    }
    // getResourceName turns the id into its full resource name, so the exception reads as the
    // missing prefix followed by that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
