/*
 * Binds the no-internet error layout: a ConstraintLayout root with an image, a title, a subtitle
 * and a retry button. FragmentParkingPaymentBinding uses its bind to wrap the
 * parkingNoInternetError include. inflate loads the layout standalone and also defers to bind. The
 * root is exposed both through getRoot and as errorBackground. bind requires all four children and
 * throws a NullPointerException naming the first id it cannot find.
 */
package ru.selranex.dgismobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.selranex.dgismobile.AppResources;

public final class GeopayNoInternetErrorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout errorBackground;

  @NonNull
  public final ImageView errorImage;

  @NonNull
  public final TextView errorSubtitle;

  @NonNull
  public final TextView errorTitle;

  @NonNull
  public final Button retryButton;

  private GeopayNoInternetErrorBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout errorBackground, @NonNull ImageView errorImage,
      @NonNull TextView errorSubtitle, @NonNull TextView errorTitle, @NonNull Button retryButton) {
    this.rootView = rootView;
    this.errorBackground = errorBackground;
    this.errorImage = errorImage;
    this.errorSubtitle = errorSubtitle;
    this.errorTitle = errorTitle;
    this.retryButton = retryButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GeopayNoInternetErrorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GeopayNoInternetErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so the parent supplies only layout params, then added by
    // hand. A true attachToParent therefore requires a non-null parent.
    View root = inflater.inflate(AppResources.layout.geopay_no_internet_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GeopayNoInternetErrorBinding bind(@NonNull View rootView) {
    // The root cast runs before any lookup. A root that is not a ConstraintLayout throws
    // ClassCastException even if children are also missing, and that propagates out of the parking
    // binding's nested call too.
    ConstraintLayout errorBackground = (ConstraintLayout) rootView;

    int id;
    // A null lookup breaks to the throw below, with id left naming the missing view.
    missingId: {
      id = AppResources.id.errorImage;
      ImageView errorImage = ViewBindings.findChildViewById(rootView, id);
      if (errorImage == null) {
        break missingId;
      }

      // Subtitle is checked before title. If both are absent, the message names errorSubtitle.
      id = AppResources.id.errorSubtitle;
      TextView errorSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (errorSubtitle == null) {
        break missingId;
      }

      id = AppResources.id.errorTitle;
      TextView errorTitle = ViewBindings.findChildViewById(rootView, id);
      if (errorTitle == null) {
        break missingId;
      }

      id = AppResources.id.retryButton;
      // The field is typed Button, so any Button subclass carrying this id satisfies the lookup.
      Button retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      // The cast root is the same object as errorBackground, so getRoot() and that field return
      // one view.
      return new GeopayNoInternetErrorBinding((ConstraintLayout) rootView, errorBackground,
          errorImage, errorSubtitle, errorTitle, retryButton);
    }
    // getResourceName expands id into its full resource name, e.g. the retryButton entry when only
    // the button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
