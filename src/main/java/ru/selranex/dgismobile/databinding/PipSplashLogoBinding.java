/*
 * Binds the pip_splash_logo layout: a RelativeLayout root, also exposed as splashLayout,
 * containing a SurfaceView and an ImageView that bind requires. A nested RelativeLayout is
 * accepted even when absent. After bind returns, every field except splashWrapperLayout is
 * non-null, so callers must null-check that one before use.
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

public final class PipSplashLogoBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout splashLayout;

  public final RelativeLayout splashWrapperLayout;

  @NonNull
  public final SurfaceView surfaceView;

  @NonNull
  public final ImageView twoGisLogo;

  private PipSplashLogoBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout splashLayout, RelativeLayout splashWrapperLayout,
      @NonNull SurfaceView surfaceView, @NonNull ImageView twoGisLogo) {
    this.rootView = rootView;
    this.splashLayout = splashLayout;
    this.splashWrapperLayout = splashWrapperLayout;
    this.surfaceView = surfaceView;
    this.twoGisLogo = twoGisLogo;
  }

  @NonNull
  public static PipSplashLogoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      RelativeLayout splashLayout = (RelativeLayout) rootView;

      // Optional view: may be absent in some layout variants
      id = ru.selranex.dgismobile.AppResources.id.splash_wrapper_layout;
      // There is no null check here, and id is overwritten by the next step, so the exception path
      // can never name this view.
      RelativeLayout splashWrapperLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);

      id = ru.selranex.dgismobile.AppResources.id.surfaceView;
      // surfaceView and twoGisLogo are required; the first one missing breaks out with id holding
      // its ID.
      SurfaceView surfaceView = (SurfaceView) ViewBindings.findChildViewById(rootView, id);
      if (surfaceView == null) {
        break missingId;
      }

      id = ru.selranex.dgismobile.AppResources.id.two_gis_logo;
      ImageView twoGisLogo = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (twoGisLogo == null) {
        break missingId;
      }

      return new PipSplashLogoBinding((RelativeLayout) rootView, splashLayout, splashWrapperLayout,
          surfaceView, twoGisLogo);
    }
    // getResourceName resolves the failed ID, surfaceView or two_gis_logo, into the name shown in
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static PipSplashLogoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PipSplashLogoBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the RelativeLayout root rather than parent; attaching happens
    // afterwards and only when requested.
    View root = inflater.inflate(ru.selranex.dgismobile.AppResources.layout.pip_splash_logo, parent, false);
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
