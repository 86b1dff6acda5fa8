/*
 * Maps the parking-payment fragment layout onto typed fields: a FrameLayout root, a drag handle, a
 * close button, a navigation bar layout, a title, an OverScrollWebView, and three included
 * sub-layouts for no-internet, progress and server-error states. bind resolves each child by id in
 * a fixed order. Included views are wrapped in their own bindings, whose bind methods run in turn
 * and can throw on their own missing children. If a direct child is absent, the first missing id
 * is turned into its resource name and thrown in a NullPointerException. inflate always routes
 * through bind.
 */
package ru.selranex.dgismobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.selranex.dgismobile.AppResources;
import ru.selranex.geopay.OverScrollWebView;

public final class FragmentParkingPaymentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View dragHandle;

  @NonNull
  public final FrameLayout mainParkingLayout;

  @NonNull
  public final ImageButton parkingCloseButton;

  @NonNull
  public final LinearLayout parkingNavBarLayout;

  @NonNull
  public final GeopayNoInternetErrorBinding parkingNoInternetError;

  @NonNull
  public final WebViewProgressBinding parkingProgressBar;

  @NonNull
  public final GeopayServerErrorBinding parkingServerError;

  @NonNull
  public final OverScrollWebView parkingWebView;

  @NonNull
  public final TextView titleText;

  private FragmentParkingPaymentBinding(@NonNull FrameLayout rootView, @NonNull View dragHandle,
      @NonNull FrameLayout mainParkingLayout, @NonNull ImageButton parkingCloseButton,
      @NonNull LinearLayout parkingNavBarLayout,
      @NonNull GeopayNoInternetErrorBinding parkingNoInternetError,
      @NonNull WebViewProgressBinding parkingProgressBar,
      @NonNull GeopayServerErrorBinding parkingServerError,
      @NonNull OverScrollWebView parkingWebView, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.dragHandle = dragHandle;
    this.mainParkingLayout = mainParkingLayout;
    this.parkingCloseButton = parkingCloseButton;
    this.parkingNavBarLayout = parkingNavBarLayout;
    this.parkingNoInternetError = parkingNoInternetError;
    this.parkingProgressBar = parkingProgressBar;
    this.parkingServerError = parkingServerError;
    this.parkingWebView = parkingWebView;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentParkingPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentParkingPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the parent's layout params. Attaching is then done by
    // hand, which requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(AppResources.layout.fragment_parking_payment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentParkingPaymentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // dragHandle is typed as a plain View, so any view class carrying this id is accepted.
      id = AppResources.id.dragHandle;
      View dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      // Unlike the other bindings here, the root cast comes after the first lookup. A missing
      // dragHandle is therefore reported by id even when the root is not a FrameLayout.
      FrameLayout mainParkingLayout = (FrameLayout) rootView;

      id = AppResources.id.parkingCloseButton;
      ImageButton parkingCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (parkingCloseButton == null) {
        break missingId;
      }

      id = AppResources.id.parkingNavBarLayout;
      LinearLayout parkingNavBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (parkingNavBarLayout == null) {
        break missingId;
      }

      id = AppResources.id.parkingNoInternetError;
      View parkingNoInternetError = ViewBindings.findChildViewById(rootView, id);
      if (parkingNoInternetError == null) {
        break missingId;
      }
      // GeopayNoInternetErrorBinding.bind casts the included root to ConstraintLayout and requires
      // errorImage, errorSubtitle, errorTitle and retryButton inside it. A failure there surfaces
      // from this call, before parkingProgressBar is even looked up.
      GeopayNoInternetErrorBinding binding_parkingNoInternetError = GeopayNoInternetErrorBinding.bind(parkingNoInternetError);

      id = AppResources.id.parkingProgressBar;
      View parkingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (parkingProgressBar == null) {
        break missingId;
      }
      // The progress include becomes a WebViewProgressBinding in the same way, and that nested
      // binding is stored in the parkingProgressBar field.
      WebViewProgressBinding binding_parkingProgressBar = WebViewProgressBinding.bind(parkingProgressBar);

      id = AppResources.id.parkingServerError;
      View parkingServerError = ViewBindings.findChildViewById(rootView, id);
      if (parkingServerError == null) {
        break missingId;
      }
      // The server-error include is likewise wrapped, and any exception from its own bind stops
      // this method at this point.
      GeopayServerErrorBinding binding_parkingServerError = GeopayServerErrorBinding.bind(parkingServerError);

      id = AppResources.id.parkingWebView;
      // The generic lookup is cast to OverScrollWebView at this assignment. A plain WebView with
      // this id throws ClassCastException here instead of producing the missing-id message.
      OverScrollWebView parkingWebView = ViewBindings.findChildViewById(rootView, id);
      if (parkingWebView == null) {
        break missingId;
      }

      id = AppResources.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The cast root is the same object as mainParkingLayout, so getRoot() and that field return
      // one view.
      return new FragmentParkingPaymentBinding((FrameLayout) rootView, dragHandle,
          mainParkingLayout, parkingCloseButton, parkingNavBarLayout, binding_parkingNoInternetError,
          binding_parkingProgressBar, binding_parkingServerError, parkingWebView, titleText);
    }
    // id still holds the last assigned value, e.g. AppResources.id.titleText when only the title
    // is absent, so the message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
