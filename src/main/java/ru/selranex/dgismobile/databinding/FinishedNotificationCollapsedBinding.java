/*
 * Wraps the root LinearLayout of the finished_notification_collapsed layout. The binding has no
 * child lookups: bind checks only for a null root and then exposes it twice, privately as rootView
 * for getRoot and publicly as finishedNotificationRootCollapsed. Both inflate overloads build the
 * tree and pass it to bind.
 */
package ru.selranex.dgismobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import ru.selranex.dgismobile.AppResources;

public final class FinishedNotificationCollapsedBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout finishedNotificationRootCollapsed;

  private FinishedNotificationCollapsedBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout finishedNotificationRootCollapsed) {
    this.rootView = rootView;
    this.finishedNotificationRootCollapsed = finishedNotificationRootCollapsed;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FinishedNotificationCollapsedBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and no attaching, so the caller places getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FinishedNotificationCollapsedBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the parent can still supply layout parameters, then attaches only if
    // asked, which needs a non-null parent.
    View root = inflater.inflate(AppResources.layout.finished_notification_collapsed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FinishedNotificationCollapsedBinding bind(@NonNull View rootView) {
    // With no child lookups, this explicit check is the only guard against a null argument.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The same object as rootView; a root of another type throws ClassCastException.
    LinearLayout finishedNotificationRootCollapsed = (LinearLayout) rootView;

    return new FinishedNotificationCollapsedBinding((LinearLayout) rootView,
        finishedNotificationRootCollapsed);
  }
}
