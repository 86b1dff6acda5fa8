/*
 * Holds typed references to the views of the geopay_server_error layout: a ConstraintLayout root
 * plus an image, a title, a subtitle and a retry button. Both inflate overloads build the view
 * tree and hand its root to bind. bind looks up each child by ID and passes the results to the
 * private constructor. The fields are final and set once, so a holder keeps pointing at the tree
 * it was bound to.
 */
package ru.selranex.dgismobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

public final class GeopayServerErrorBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is the same object as the root, because bind assigns the cast root view to it rather than
   * looking up a child.
   */
  @NonNull
  public final ConstraintLayout errorBackground;

  @NonNull
  public final ImageView errorImage;

  @NonNull
  public final TextView errorSubtitle;

  @NonNull
  public final TextView errorTitle;

  @NonNull
  public final Button retryButton;

  private GeopayServerErrorBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout errorBackground, @NonNull ImageView errorImage,
      @NonNull TextView errorSubtitle, @NonNull TextView errorTitle, @NonNull Button retryButton) {
    this.rootView = rootView;
    this.errorBackground = errorBackground;
    this.errorImage = errorImage;
    this.errorSubtitle = errorSubtitle;
    this.errorTitle = errorTitle;
    this.retryButton = retryButton;
  }

  @NonNull
  public static GeopayServerErrorBinding bind(@NonNull View rootView) {
    // Each lookup stores its ID in id before searching, so a break leaves id naming the first view
    // not found. For example, if errorImage and errorSubtitle resolve but errorTitle does not, the
    // exception names errorTitle and retryButton is never searched.
    int id;
    missingId: {
      // The root is cast before any child lookup, so a root that is not a ConstraintLayout fails
      // here with ClassCastException.
      ConstraintLayout errorBackground = (ConstraintLayout) rootView;

      id = ru.selranex.dgismobile.AppResources.id.errorImage;
      ImageView errorImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (errorImage == null) {
        break missingId;
      }

      id = ru.selranex.dgismobile.AppResources.id.errorSubtitle;
      TextView errorSubtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (errorSubtitle == null) {
        break missingId;
      }

      id = ru.selranex.dgismobile.AppResources.id.errorTitle;
      TextView errorTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (errorTitle == null) {
        break missingId;
      }

      id = ru.selranex.dgismobile.AppResources.id.retryButton;
      Button retryButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      return new GeopayServerErrorBinding((ConstraintLayout) rootView, errorBackground, errorImage,
          errorSubtitle, errorTitle, retryButton);
    }
    // Reached only through a break; getResourceName turns the int ID into its resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static GeopayServerErrorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is not attached and gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GeopayServerErrorBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing attachToRoot false makes inflate return the layout's own root instead of parent,
    // while a non-null parent still supplies layout params. Attaching is then done by hand below.
    View root = inflater.inflate(ru.selranex.dgismobile.AppResources.layout.geopay_server_error, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
