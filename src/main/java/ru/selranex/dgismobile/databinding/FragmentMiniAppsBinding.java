/*
 * Binds the views of the mini-apps fragment layout to typed, final fields so callers avoid
 * repeated id lookups. Either inflate method loads the layout and passes the new root to bind.
 * bind checks each required child by id in a fixed order, then either builds the holder or throws,
 * naming the first id it could not find. The root RelativeLayout is stored twice, as the private
 * rootView behind getRoot and as the public mainMiniAppsLayout, so both return the same view.
 */
package ru.selranex.dgismobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.selranex.dgismobile.AppResources;

public final class FragmentMiniAppsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout mainMiniAppsLayout;

  @NonNull
  public final ProgressBar miniAppProgressBar;

  @NonNull
  public final WebView miniAppsView;

  @NonNull
  public final RelativeLayout webViewLayout;

  private FragmentMiniAppsBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout mainMiniAppsLayout, @NonNull ProgressBar miniAppProgressBar,
      @NonNull WebView miniAppsView, @NonNull RelativeLayout webViewLayout) {
    this.rootView = rootView;
    this.mainMiniAppsLayout = mainMiniAppsLayout;
    this.miniAppProgressBar = miniAppProgressBar;
    this.miniAppsView = miniAppsView;
    this.webViewLayout = webViewLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMiniAppsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMiniAppsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated with attach set to false, so the parent supplies only layout
    // params; the view is added by hand below. A true attachToParent therefore needs a non-null
    // parent, because addView is called on it.
    View root = inflater.inflate(AppResources.layout.fragment_mini_apps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMiniAppsBinding bind(@NonNull View rootView) {
    // The root is itself the mainMiniAppsLayout field, so this cast throws ClassCastException
    // before any child lookup if the view is not a RelativeLayout.
    RelativeLayout mainMiniAppsLayout = (RelativeLayout) rootView;

    // Holds the id currently being looked up, so after a break it still names the view that was
    // not found.
    int id;
    // Any lookup that returns null breaks out of this labelled block. That skips the constructor
    // and falls through to the throw.
    missingId: {
      id = AppResources.id.miniAppProgressBar;
      ProgressBar miniAppProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (miniAppProgressBar == null) {
        break missingId;
      }

      id = AppResources.id.miniAppsView;
      WebView miniAppsView = ViewBindings.findChildViewById(rootView, id);
      if (miniAppsView == null) {
        break missingId;
      }

      id = AppResources.id.webViewLayout;
      RelativeLayout webViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (webViewLayout == null) {
        break missingId;
      }

      return new FragmentMiniAppsBinding((RelativeLayout) rootView, mainMiniAppsLayout,
          miniAppProgressBar, miniAppsView, webViewLayout);
    }
    // getResourceName turns the numeric id into its full resource name for the message, e.g. the
    // entry for miniAppsView when that WebView is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
