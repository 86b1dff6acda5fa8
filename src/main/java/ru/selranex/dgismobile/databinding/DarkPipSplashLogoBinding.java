/*
 * Keeps typed references to the views of the dark_pip_splash_logo layout so callers can reach them
 * without looking each one up. Both inflate overloads build the view tree and pass its root to
 * bind. bind finds each child by id, checks the required ones and builds the holder, whose fields
 * are final. bind can also be called on a root that is already inflated. The root also serves as
 * splashLayout, splashWrapperLayout may be null, and surfaceView and twoGisLogo are non-null once
 * bind returns.
 */
package ru.selranex.dgismobile.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBindings;

import ru.selranex.dgismobile.AppResources;

public final class DarkPipSplashLogoBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout splashLayout;

  /**
   * bind never null-checks this field, so it is null when the inflated layout has no
   * splash_wrapper_layout view.
   */
  public final RelativeLayout splashWrapperLayout;

  @NonNull
  public final SurfaceView surfaceView;

  @NonNull
  public final ImageView twoGisLogo;

  private DarkPipSplashLogoBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout splashLayout, RelativeLayout splashWrapperLayout,
      @NonNull SurfaceView surfaceView, @NonNull ImageView twoGisLogo) {
    this.rootView = rootView;
    this.splashLayout = splashLayout;
    this.splashWrapperLayout = splashWrapperLayout;
    this.surfaceView = surfaceView;
    this.twoGisLogo = twoGisLogo;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DarkPipSplashLogoBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no parent layout parameters and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DarkPipSplashLogoBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false, so the parent can still supply layout parameters, and
    // then attaches by hand. A true flag with a null parent fails at addView.
    View root = inflater.inflate(AppResources.layout.dark_pip_splash_logo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DarkPipSplashLogoBinding bind(@NonNull View rootView) {
    // Set before each required lookup, so after a break it holds the id that could not be found.
    int id;
    missingId: {
      // The root itself is the splash layout; a root that is not a RelativeLayout throws
      // ClassCastException here.
      RelativeLayout splashLayout = (RelativeLayout) rootView;

      RelativeLayout splashWrapperLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, AppResources.id.splash_wrapper_layout);
      id = AppResources.id.surfaceView;
      SurfaceView surfaceView = (SurfaceView) ViewBindings.findChildViewById(rootView, id);
      if (surfaceView == null) {
        break missingId;
      }

      id = AppResources.id.two_gis_logo;
      ImageView twoGisLogo = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (twoGisLogo == null) {
        break missingId;
      }

      // Same object passed twice, so getRoot() and splashLayout return one view.
      return new DarkPipSplashLogoBinding((RelativeLayout) rootView, splashLayout, splashWrapperLayout,
          surfaceView, twoGisLogo);
    }
    // Reached only through a break; turns the missing id into its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
