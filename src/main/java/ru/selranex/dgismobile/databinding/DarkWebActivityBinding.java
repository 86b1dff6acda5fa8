/*
 * Keeps typed references to the views of the dark_web_activity layout: two LinearLayout buttons, a
 * progress bar, a title text view and a WebView, with the root LinearLayout also exposed as
 * mainLayout. Both inflate overloads build the tree and hand it to bind. bind looks up the five
 * children in a fixed order: backButton, closeButton, progressBar, title, webView. It stops at the
 * first one missing and throws a NullPointerException that names that id. Every field is non-null
 * once bind returns.
 */
package ru.selranex.dgismobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBindings;

import ru.selranex.dgismobile.AppResources;

public final class DarkWebActivityBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A LinearLayout, not a Button, so code that handles clicks must attach its listener to this
   * container.
   */
  @NonNull
  public final LinearLayout backButton;

  @NonNull
  public final LinearLayout closeButton;

  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView title;

  @NonNull
  public final WebView webView;

  private DarkWebActivityBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout backButton,
      @NonNull LinearLayout closeButton, @NonNull LinearLayout mainLayout,
      @NonNull ProgressBar progressBar, @NonNull TextView title, @NonNull WebView webView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.closeButton = closeButton;
    this.mainLayout = mainLayout;
    this.progressBar = progressBar;
    this.title = title;
    this.webView = webView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DarkWebActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root unattached and without parent layout parameters; the caller places getRoot()
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DarkWebActivityBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the parent's layout parameters without adding the view
    // twice; addView below does the attaching when requested.
    View root = inflater.inflate(AppResources.layout.dark_web_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DarkWebActivityBinding bind(@NonNull View rootView) {
    // Reassigned before each lookup, so the exception always names the first absent view in lookup
    // order.
    int id;
    missingId: {
      id = AppResources.id.backButton;
      LinearLayout backButton = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = AppResources.id.closeButton;
      LinearLayout closeButton = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      // No lookup needed: the root is the main layout, and a root that is not a LinearLayout
      // throws ClassCastException here.
      LinearLayout mainLayout = (LinearLayout) rootView;

      id = AppResources.id.progressBar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = AppResources.id.title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = AppResources.id.webView;
      // Looked up last, so with several views missing, an earlier one in the order is reported
      // instead of the web view.
      WebView webView = (WebView) ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new DarkWebActivityBinding((LinearLayout) rootView, backButton, closeButton, mainLayout,
          progressBar, title, webView);
    }
    // Reached only from a break, when a required lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
