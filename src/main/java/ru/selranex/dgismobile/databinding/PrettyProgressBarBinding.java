/*
 * Binds the pretty_progress_bar layout: a RelativeLayout root containing a LinearLayout
 * (notification_progress_view) and three ImageViews for the center, left and right progress bases,
 * all required. bind looks up the four children in a fixed order and casts the root only after all
 * of them are found. The constructor therefore gets non-null references for every field.
 */
package ru.selranex.dgismobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBindings;

public final class PrettyProgressBarBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout notificationProgressView;

  @NonNull
  public final ImageView progressBaseCenter;

  @NonNull
  public final ImageView progressBaseLeft;

  @NonNull
  public final ImageView progressBaseRight;

  private PrettyProgressBarBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout notificationProgressView, @NonNull ImageView progressBaseCenter,
      @NonNull ImageView progressBaseLeft, @NonNull ImageView progressBaseRight) {
    this.rootView = rootView;
    this.notificationProgressView = notificationProgressView;
    this.progressBaseCenter = progressBaseCenter;
    this.progressBaseLeft = progressBaseLeft;
    this.progressBaseRight = progressBaseRight;
  }

  @NonNull
  public static PrettyProgressBarBinding bind(@NonNull View rootView) {
    int id;
    // The order is progress view, center, left, right, and the first missing one stops the chain
    // with id set to it. For example, if notification_progress_view and progress_base_center
    // resolve but progress_base_left does not, the message names progress_base_left and
    // progress_base_right is never searched.
    missingId: {
      id = ru.selranex.dgismobile.AppResources.id.notification_progress_view;
      LinearLayout notificationProgressView = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (notificationProgressView == null) {
        break missingId;
      }

      id = ru.selranex.dgismobile.AppResources.id.progress_base_center;
      ImageView progressBaseCenter = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (progressBaseCenter == null) {
        break missingId;
      }

      id = ru.selranex.dgismobile.AppResources.id.progress_base_left;
      ImageView progressBaseLeft = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (progressBaseLeft == null) {
        break missingId;
      }

      id = ru.selranex.dgismobile.AppResources.id.progress_base_right;
      ImageView progressBaseRight = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (progressBaseRight == null) {
        break missingId;
      }

      // The root is cast only after all four children are found; a root that is not a
      // RelativeLayout then throws ClassCastException.
      return new PrettyProgressBarBinding((RelativeLayout) rootView, notificationProgressView,
          progressBaseCenter, progressBaseLeft, progressBaseRight);
    }
    // Reached only by a break; the resource name of the failed ID becomes part of the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static PrettyProgressBarBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent, so the root is detached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrettyProgressBarBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Because attachToRoot is false, inflate returns the RelativeLayout itself rather than parent;
    // attaching is manual and needs a non-null parent.
    View root = inflater.inflate(ru.selranex.dgismobile.AppResources.layout.pretty_progress_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
