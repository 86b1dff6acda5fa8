/*
 * Keeps typed references to the views of the dark_splash_logo layout. Both inflate overloads build
 * the view tree and hand its root to bind, which looks up each child by id below that root. The
 * required lookups are signatureView, surfaceView and twoGisLogo, checked in that order; the first
 * one missing ends binding with a NullPointerException that names it. signatureBottomLayout and
 * splashWrapperLayout are taken without a check and may be null. The root RelativeLayout also
 * serves as splashLayout. After a successful bind the holder's fields never change, so callers can
 * keep the binding as long as they keep the view tree.
 */
package ru.selranex.dgismobile.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBindings;

import ru.selranex.dgismobile.AppResources;

public final class DarkSplashLogoBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Optional: left null when the layout lacks signature_bottom_layout, so callers must check it
   * before use.
   */
  public final LinearLayout signatureBottomLayout;

  @NonNull
  public final ImageView signatureView;

  @NonNull
  public final RelativeLayout splashLayout;

  /**
   * Optional in the same way as signatureBottomLayout; bind stores whatever the lookup returns,
   * including null.
   */
  public final RelativeLayout splashWrapperLayout;

  @NonNull
  public final SurfaceView surfaceView;

  @NonNull
  public final ImageView twoGisLogo;

  private DarkSplashLogoBinding(@NonNull RelativeLayout rootView,
      LinearLayout signatureBottomLayout, @NonNull ImageView signatureView,
      @NonNull RelativeLayout splashLayout, RelativeLayout splashWrapperLayout,
      @NonNull SurfaceView surfaceView, @NonNull ImageView twoGisLogo) {
    this.rootView = rootView;
    this.signatureBottomLayout = signatureBottomLayout;
    this.signatureView = signatureView;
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
  public static DarkSplashLogoBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload: a null parent and no attaching, so the caller must add getRoot() to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DarkSplashLogoBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attach is false here even when attachToParent is true, so the parent's layout parameters
    // apply without the inflater adding the view; addView then attaches it. A true flag needs a
    // non-null parent.
    View root = inflater.inflate(AppResources.layout.dark_splash_logo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DarkSplashLogoBinding bind(@NonNull View rootView) {
    // Always holds the id of the last required lookup, so a break reports exactly the view that
    // was absent.
    int id;
    missingId: {
      // Not null-checked and not assigned to id, so a missing signature bottom layout never raises
      // the exception.
      LinearLayout signatureBottomLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, AppResources.id.signature_bottom_layout);
      id = AppResources.id.signature_view;
      // Checked first, so if both signature_view and surfaceView are absent the message names
      // signature_view.
      ImageView signatureView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (signatureView == null) {
        break missingId;
      }

      // Casting the root both here and in the return means a non-RelativeLayout root fails with
      // ClassCastException before any required-view check after this point.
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

      return new DarkSplashLogoBinding((RelativeLayout) rootView, signatureBottomLayout, signatureView,
          splashLayout, splashWrapperLayout, surfaceView, twoGisLogo);
    }
    // Only reached by a break from the block above, when one required view was null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
