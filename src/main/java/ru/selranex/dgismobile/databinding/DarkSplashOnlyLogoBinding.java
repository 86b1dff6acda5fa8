/*
 * Keeps typed references to the views of the dark_splash_only_logo layout: the root
 * RelativeLayout, which is also exposed as splashLayout, and a single required surfaceView. Both
 * inflate overloads build the tree and pass the root to bind. With only one required child, bind
 * checks it directly instead of using a labeled block, and throws a NullPointerException that
 * names the surfaceView id when it is absent.
 */
package ru.selranex.dgismobile.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBindings;

import ru.selranex.dgismobile.AppResources;

public final class DarkSplashOnlyLogoBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout splashLayout;

  @NonNull
  public final SurfaceView surfaceView;

  private DarkSplashOnlyLogoBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout splashLayout, @NonNull SurfaceView surfaceView) {
    this.rootView = rootView;
    this.splashLayout = splashLayout;
    this.surfaceView = surfaceView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DarkSplashOnlyLogoBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no parent layout parameters and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DarkSplashOnlyLogoBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the parent still shapes layout parameters; attaching is done below only
    // on request, and then needs a non-null parent.
    View root = inflater.inflate(AppResources.layout.dark_splash_only_logo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DarkSplashOnlyLogoBinding bind(@NonNull View rootView) {
    // The root doubles as splashLayout; a root of any other type throws ClassCastException.
    RelativeLayout splashLayout = (RelativeLayout) rootView;

    int id = AppResources.id.surfaceView;
    SurfaceView surfaceView = (SurfaceView) ViewBindings.findChildViewById(rootView, id);
    if (surfaceView == null) {
      // The resource name gives a readable message in place of the numeric id.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new DarkSplashOnlyLogoBinding((RelativeLayout) rootView, splashLayout, surfaceView);
  }
}
