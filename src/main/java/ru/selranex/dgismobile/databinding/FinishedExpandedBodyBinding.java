/*
 * Keeps typed references to the views of the finished_expanded_body layout: an image and two text
 * views under a root LinearLayout. Both inflate overloads produce the tree and hand it to bind.
 * bind resolves notification_image, then notification_subtitle, then notification_title, and stops
 * at the first absent one with a NullPointerException that names it. The fields match those of the
 * collapsed body binding, so one piece of code can fill either variant through the same three
 * names.
 */
package ru.selranex.dgismobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBindings;

import ru.selranex.dgismobile.AppResources;

public final class FinishedExpandedBodyBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView notificationImage;

  @NonNull
  public final TextView notificationSubtitle;

  @NonNull
  public final TextView notificationTitle;

  private FinishedExpandedBodyBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView notificationImage, @NonNull TextView notificationSubtitle,
      @NonNull TextView notificationTitle) {
    this.rootView = rootView;
    this.notificationImage = notificationImage;
    this.notificationSubtitle = notificationSubtitle;
    this.notificationTitle = notificationTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FinishedExpandedBodyBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached with no parent layout parameters; the caller must add getRoot()
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FinishedExpandedBodyBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attach is false, so the parent only supplies layout parameters; the explicit addView does
    // the attaching, and a true flag with a null parent fails there.
    View root = inflater.inflate(AppResources.layout.finished_expanded_body, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FinishedExpandedBodyBinding bind(@NonNull View rootView) {
    // Updated before each required lookup so that a break reports the exact missing view.
    int id;
    missingId: {
      id = AppResources.id.notification_image;
      // Image first, subtitle second, title last: this order only matters for which id a failure
      // reports.
      ImageView notificationImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (notificationImage == null) {
        break missingId;
      }

      id = AppResources.id.notification_subtitle;
      TextView notificationSubtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (notificationSubtitle == null) {
        break missingId;
      }

      id = AppResources.id.notification_title;
      TextView notificationTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (notificationTitle == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, after all three children
      // were found.
      return new FinishedExpandedBodyBinding((LinearLayout) rootView, notificationImage,
          notificationSubtitle, notificationTitle);
    }
    // Reached only after a break from the labeled block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
