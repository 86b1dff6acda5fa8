/*
 * Wraps the root LinearLayout of the finished_notification_expanded layout. bind looks up no
 * children: it rejects a null root and then stores the same view as rootView, returned by getRoot,
 * and as finishedNotificationRootExpanded. Both inflate overloads build the tree and hand its root
 * to bind.
 */
package ru.selranex.dgismobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import ru.selranex.dgismobile.AppResources;

public final class FinishedNotificationExpandedBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout finishedNotificationRootExpanded;

  private FinishedNotificationExpandedBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout finishedNotificationRootExpanded) {
    this.rootView = rootView;
    this.finishedNotificationRootExpanded = finishedNotificationRootExpanded;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FinishedNotificationExpandedBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached and without parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FinishedNotificationExpandedBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attach is false so the parent only shapes layout parameters; addView below attaches the view
    // when requested and fails on a null parent.
    View root = inflater.inflate(AppResources.layout.finished_notification_expanded, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FinishedNotificationExpandedBinding bind(@NonNull View rootView) {
    // This check is the only validation bind does, since no child views are looked up.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Same view as rootView; a non-LinearLayout root throws ClassCastException.
    LinearLayout finishedNotificationRootExpanded = (LinearLayout) rootView;

    return new FinishedNotificationExpandedBinding((LinearLayout) rootView,
        finishedNotificationRootExpanded);
  }
}
