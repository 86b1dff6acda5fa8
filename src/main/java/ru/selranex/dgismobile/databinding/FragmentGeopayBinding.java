/*
 * Keeps typed references to the views of the fragment_geopay layout. These are a drag handle, a
 * close button, an OverScrollWebView and three included sub-layouts, each of which gets its own
 * nested binding. Both inflate overloads build the tree and pass the root to bind. bind resolves
 * the children in a fixed order and builds a nested binding for each included layout as soon as
 * its root is found. The root FrameLayout also serves as mainGeopayLayout. A missing required view
 * ends binding with a NullPointerException that names it, and a nested bind can throw one of its
 * own first.
 */
package ru.selranex.dgismobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBindings;

import ru.selranex.dgismobile.AppResources;
import ru.selranex.geopay.OverScrollWebView;

public final class FragmentGeopayBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as a plain View, so no cast happens for it and any view type with this id is accepted.
   */
  @NonNull
  public final View dragHandle;

  @NonNull
  public final ImageButton geopayCloseButton;

  /**
   * A nested binding, not a view; its getRoot() returns the view found under the
   * geopayNoInternetError id.
   */
  @NonNull
  public final GeopayNoInternetErrorBinding geopayNoInternetError;

  @NonNull
  public final WebViewProgressBinding geopayProgressBar;

  @NonNull
  public final GeopayServerErrorBinding geopayServerError;

  @NonNull
  public final OverScrollWebView geopayWebView;

  @NonNull
  public final FrameLayout mainGeopayLayout;

  private FragmentGeopayBinding(@NonNull FrameLayout rootView, @NonNull View dragHandle,
      @NonNull ImageButton geopayCloseButton, @NonNull GeopayNoInternetErrorBinding geopayNoInternetError,
      @NonNull WebViewProgressBinding geopayProgressBar,
      @NonNull GeopayServerErrorBinding geopayServerError,
      @NonNull OverScrollWebView geopayWebView, @NonNull FrameLayout mainGeopayLayout) {
    this.rootView = rootView;
    this.dragHandle = dragHandle;
    this.geopayCloseButton = geopayCloseButton;
    this.geopayNoInternetError = geopayNoInternetError;
    this.geopayProgressBar = geopayProgressBar;
    this.geopayServerError = geopayServerError;
    this.geopayWebView = geopayWebView;
    this.mainGeopayLayout = mainGeopayLayout;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGeopayBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent, so the fragment root gets default layout parameters and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGeopayBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the parent supplies layout parameters, then attaches only when asked; a
    // true flag needs a non-null parent.
    View root = inflater.inflate(AppResources.layout.fragment_geopay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGeopayBinding bind(@NonNull View rootView) {
    // Holds the id of the current lookup so a break names the missing view; nested bind calls
    // report their own missing ids instead.
    int id;
    missingId: {
      id = AppResources.id.dragHandle;
      View dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = AppResources.id.geopayCloseButton;
      ImageButton geopayCloseButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (geopayCloseButton == null) {
        break missingId;
      }

      id = AppResources.id.geopayNoInternetError;
      View geopayNoInternetError = ViewBindings.findChildViewById(rootView, id);
      if (geopayNoInternetError == null) {
        break missingId;
      }
      // Bound right after its root is found, so a failure inside the included layout aborts before
      // later ids such as geopayProgressBar are looked up.
      GeopayNoInternetErrorBinding binding_geopayNoInternetError = GeopayNoInternetErrorBinding.bind(geopayNoInternetError);

      id = AppResources.id.geopayProgressBar;
      View geopayProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (geopayProgressBar == null) {
        break missingId;
      }
      // Binds the included progress layout as a WebViewProgressBinding; its own checks run here,
      // before the server error view is looked up.
      WebViewProgressBinding binding_geopayProgressBar = WebViewProgressBinding.bind(geopayProgressBar);

      id = AppResources.id.geopayServerError;
      View geopayServerError = ViewBindings.findChildViewById(rootView, id);
      if (geopayServerError == null) {
        break missingId;
      }
      // Third nested binding, bound only after the two above succeeded.
      GeopayServerErrorBinding binding_geopayServerError = GeopayServerErrorBinding.bind(geopayServerError);

      id = AppResources.id.geopayWebView;
      // Cast to OverScrollWebView; a view of another type under this id throws ClassCastException.
      OverScrollWebView geopayWebView = (OverScrollWebView) ViewBindings.findChildViewById(rootView, id);
      if (geopayWebView == null) {
        break missingId;
      }

      // The root is the main layout; a root that is not a FrameLayout throws ClassCastException,
      // but only after every child lookup has passed.
      FrameLayout mainGeopayLayout = (FrameLayout) rootView;

      return new FragmentGeopayBinding((FrameLayout) rootView, dragHandle, geopayCloseButton,
          binding_geopayNoInternetError, binding_geopayProgressBar, binding_geopayServerError,
          geopayWebView, mainGeopayLayout);
    }
    // Reached only by a break, never when a nested bind throws.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
