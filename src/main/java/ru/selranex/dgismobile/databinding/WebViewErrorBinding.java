/*
 * Binds the web_view_error layout: a ConstraintLayout root with a title, a subtitle and a retry
 * button, all required. bind checks the children in order inside a labeled block and throws a
 * NullPointerException naming the first one missing. Both inflate overloads route through bind, so
 * inflated and existing views are checked the same way.
 */
package ru.selranex.dgismobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.selranex.dgismobile.AppResources;

public final class WebViewErrorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is the root view itself, so it is never looked up and cannot be reported missing.
   */
  @NonNull
  public final ConstraintLayout errorBackground;

  @NonNull
  public final TextView errorSubtitle;

  @NonNull
  public final TextView errorTitle;

  @NonNull
  public final Button retryBtn;

  private WebViewErrorBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout errorBackground, @NonNull TextView errorSubtitle,
      @NonNull TextView errorTitle, @NonNull Button retryBtn) {
    this.rootView = rootView;
    this.errorBackground = errorBackground;
    this.errorSubtitle = errorSubtitle;
    this.errorTitle = errorTitle;
    this.retryBtn = retryBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WebViewErrorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebViewErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; the explicit addView needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(AppResources.layout.web_view_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebViewErrorBinding bind(@NonNull View rootView) {
    // Always set to the ID being looked up, so the failure path can resolve its name.
    int id;
    missingId: {
      // The root is cast directly; a non-ConstraintLayout root throws ClassCastException before
      // any child check.
      ConstraintLayout errorBackground = (ConstraintLayout) rootView;

      // Checked in the order errorSubtitle, errorTitle, retryBtn. With both title and button
      // missing, the error names errorTitle.
      id = AppResources.id.errorSubtitle;
      TextView errorSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (errorSubtitle == null) {
        break missingId;
      }

      id = AppResources.id.errorTitle;
      TextView errorTitle = ViewBindings.findChildViewById(rootView, id);
      if (errorTitle == null) {
        break missingId;
      }

      id = AppResources.id.retryBtn;
      Button retryBtn = ViewBindings.findChildViewById(rootView, id);
      if (retryBtn == null) {
        break missingId;
      }

      // Built only when all three children were found.
      return new WebViewErrorBinding((ConstraintLayout) rootView, errorBackground, errorSubtitle,
          errorTitle, retryBtn);
    }
    // id holds the first required view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    // The message appends the resource name of the missing ID to the fixed prefix.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
