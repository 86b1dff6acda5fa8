/*
 * Binds the splash_logo layout, a RelativeLayout root holding a surface view, a logo image and a
 * signature image, plus two optional layouts. bind looks each child up under the root inside a
 * labeled block. The first missing required view breaks out to an error naming its resource, and
 * the optional views may stay null. Both inflate overloads route through bind, so the same checks
 * apply to inflated and existing views.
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
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.selranex.dgismobile.AppResources;

public final class SplashLogoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Null when the layout has no signature_bottom_layout; callers must check before use.
   */
  @Nullable
  public final LinearLayout signatureBottomLayout;

  @NonNull
  public final ImageView signatureView;

  @NonNull
  public final RelativeLayout splashLayout;

  /**
   * Like signatureBottomLayout, this is null whenever splash_wrapper_layout is absent from the
   * inflated tree.
   */
  @Nullable
  public final RelativeLayout splashWrapperLayout;

  @NonNull
  public final SurfaceView surfaceView;

  @NonNull
  public final ImageView twoGisLogo;

  private SplashLogoBinding(@NonNull RelativeLayout rootView,
      @Nullable LinearLayout signatureBottomLayout, @NonNull ImageView signatureView,
      @NonNull RelativeLayout splashLayout, @Nullable RelativeLayout splashWrapperLayout,
      @NonNull SurfaceView surfaceView, @NonNull ImageView twoGisLogo) {
    this.rootView = rootView;
    this.signatureBottomLayout = signatureBottomLayout;
    this.signatureView = signatureView;
    this.splashLayout = splashLayout;
    this.splashWrapperLayout = splashWrapperLayout;
    this.surfaceView = surfaceView;
    this.twoGisLogo = twoGisLogo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashLogoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashLogoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout params only; attaching is explicit below and needs a non-null
    // parent.
    View root = inflater.inflate(AppResources.layout.splash_logo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashLogoBinding bind(@NonNull View rootView) {
    // Set to each required ID just before its lookup, so a break leaves the failing ID behind for
    // the error message.
    int id;
    missingId: {
      // Optional view: may be absent in some layout variants.
      LinearLayout signatureBottomLayout = ViewBindings.findChildViewById(rootView,
          AppResources.id.signature_bottom_layout);

      id = AppResources.id.signature_view;
      ImageView signatureView = ViewBindings.findChildViewById(rootView, id);
      // Required views are checked in the order signature_view, surfaceView, two_gis_logo. If both
      // surfaceView and two_gis_logo are missing, the error names surfaceView, because the block
      // exits at the first null.
      if (signatureView == null) {
        break missingId;
      }

      // splashLayout is the root itself; a root that is not a RelativeLayout throws
      // ClassCastException, not the missing-view error.
      RelativeLayout splashLayout = (RelativeLayout) rootView;

      // Optional view: may be absent in some layout variants.
      RelativeLayout splashWrapperLayout = ViewBindings.findChildViewById(rootView,
          AppResources.id.splash_wrapper_layout);

      id = AppResources.id.surfaceView;
      SurfaceView surfaceView = ViewBindings.findChildViewById(rootView, id);
      if (surfaceView == null) {
        break missingId;
      }

      id = AppResources.id.two_gis_logo;
      ImageView twoGisLogo = ViewBindings.findChildViewById(rootView, id);
      if (twoGisLogo == null) {
        break missingId;
      }

      // Reached only after all three required lookups succeed; the optional layouts are passed
      // through even if null.
      return new SplashLogoBinding((RelativeLayout) rootView, signatureBottomLayout, signatureView,
          splashLayout, splashWrapperLayout, surfaceView, twoGisLogo);
    }
    // id holds the first required view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    // The message ends with the full resource name that getResourceName returns for the missing
    // ID.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
