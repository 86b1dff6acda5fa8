/*
 * Binds the splash_only_logo layout: a RelativeLayout root and one required SurfaceView beneath
 * it. bind casts the root, looks up surfaceView, and either builds the binding or throws an
 * exception naming the missing resource. Both inflate overloads end in that same bind call.
 */
package ru.selranex.dgismobile.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.selranex.dgismobile.AppResources;

public final class SplashOnlyLogoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout splashLayout;

  @NonNull
  public final SurfaceView surfaceView;

  private SplashOnlyLogoBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout splashLayout, @NonNull SurfaceView surfaceView) {
    this.rootView = rootView;
    this.splashLayout = splashLayout;
    this.surfaceView = surfaceView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashOnlyLogoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashOnlyLogoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent shapes layout params only. addView attaches on request and needs a non-null
    // parent.
    View root = inflater.inflate(AppResources.layout.splash_only_logo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashOnlyLogoBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up, so the code after the block can name it if the lookup fails.
    int id;
    missingId: {
      // The root doubles as splashLayout; a root of another type throws ClassCastException before
      // any lookup.
      RelativeLayout splashLayout = (RelativeLayout) rootView;

      id = AppResources.id.surfaceView;
      SurfaceView surfaceView = ViewBindings.findChildViewById(rootView, id);
      // The only required child. If it is missing, the block exits and the error names
      // surfaceView.
      if (surfaceView == null) {
        break missingId;
      }

      return new SplashOnlyLogoBinding((RelativeLayout) rootView, splashLayout, surfaceView);
    }
    // id holds the first required view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, with the resolved resource name appended to the fixed
    // prefix.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
