/*
 * Binds the web_activity layout, a LinearLayout root holding back and close buttons, a progress
 * bar, a title and a WebView, all required. bind looks each child up under the root in a fixed
 * order inside a labeled block. The first one not found breaks out to an exception naming its
 * resource, and no binding is built. Both inflate overloads end in bind, so inflated and existing
 * views get the same checks.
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
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.selranex.dgismobile.AppResources;

public final class WebActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * backButton and closeButton are typed as LinearLayout, so the layout must declare those IDs on
   * LinearLayouts, or the lookup assignment fails with a ClassCastException.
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

  private WebActivityBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout backButton,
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

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WebActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is neither attached nor given parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching yields correct layout params. addView below
    // attaches and requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(AppResources.layout.web_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebActivityBinding bind(@NonNull View rootView) {
    // Updated before each lookup so that, after a break, it identifies the required view that was
    // not found.
    int id;
    missingId: {
      // Lookup order is backButton, closeButton, progressBar, title, webView. If both title and
      // webView are missing, the error reports title.
      id = AppResources.id.backButton;
      LinearLayout backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = AppResources.id.closeButton;
      LinearLayout closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      // mainLayout is the root itself, not a searched child, so it cannot be missing; a
      // non-LinearLayout root throws ClassCastException.
      LinearLayout mainLayout = (LinearLayout) rootView;

      id = AppResources.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = AppResources.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = AppResources.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // Reached only when all five lookups returned non-null views.
      return new WebActivityBinding((LinearLayout) rootView, backButton, closeButton, mainLayout,
          progressBar, title, webView);
    }
    // id holds the first required view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception message is the fixed prefix followed by the resource name of the first missing
    // view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
