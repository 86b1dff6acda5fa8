/*
 * Holds typed references to the views of the smart-app fragment layout: a LinearLayout root, views
 * named navBar, navBarText and smartAppBackButton, a WebView, a webViewLayout and two included
 * sub-layouts. bind looks up seven children in a fixed order. For the two included views it calls
 * WebViewErrorBinding.bind and WebViewProgressBinding.bind and stores the resulting nested
 * bindings rather than the raw views. The first id that cannot be found stops the lookups and is
 * reported in a NullPointerException. inflate loads the layout and then routes through bind, so
 * both entry points apply the same checks.
 */
package ru.selranex.dgismobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.selranex.dgismobile.AppResources;

public final class FragmentOtelloSmartappBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout mainSmartAppLayout;

  @NonNull
  public final RelativeLayout navBar;

  @NonNull
  public final TextView navBarText;

  @NonNull
  public final AppCompatButton smartAppBackButton;

  @NonNull
  public final WebViewErrorBinding smartAppErrorContent;

  @NonNull
  public final WebViewProgressBinding smartAppProgressBar;

  @NonNull
  public final WebView smartAppWebView;

  @NonNull
  public final RelativeLayout webViewLayout;

  private FragmentOtelloSmartappBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout mainSmartAppLayout, @NonNull RelativeLayout navBar,
      @NonNull TextView navBarText, @NonNull AppCompatButton smartAppBackButton,
      @NonNull WebViewErrorBinding smartAppErrorContent,
      @NonNull WebViewProgressBinding smartAppProgressBar, @NonNull WebView smartAppWebView,
      @NonNull RelativeLayout webViewLayout) {
    this.rootView = rootView;
    this.mainSmartAppLayout = mainSmartAppLayout;
    this.navBar = navBar;
    this.navBarText = navBarText;
    this.smartAppBackButton = smartAppBackButton;
    this.smartAppErrorContent = smartAppErrorContent;
    this.smartAppProgressBar = smartAppProgressBar;
    this.smartAppWebView = smartAppWebView;
    this.webViewLayout = webViewLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOtelloSmartappBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOtelloSmartappBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; the parent only supplies layout params. When attachToParent
    // is true, the view is added afterwards, so parent must not be null in that case.
    View root = inflater.inflate(AppResources.layout.fragment_otello_smartapp, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOtelloSmartappBinding bind(@NonNull View rootView) {
    // The root doubles as mainSmartAppLayout. A root that is not a LinearLayout throws
    // ClassCastException before any id is checked.
    LinearLayout mainSmartAppLayout = (LinearLayout) rootView;

    int id;
    // Each failed lookup breaks out of this labelled block to the throw at the end, leaving id set
    // to the resource that was missing.
    missingId: {
      id = AppResources.id.navBar;
      RelativeLayout navBar = ViewBindings.findChildViewById(rootView, id);
      if (navBar == null) {
        break missingId;
      }

      id = AppResources.id.navBarText;
      TextView navBarText = ViewBindings.findChildViewById(rootView, id);
      if (navBarText == null) {
        break missingId;
      }

      id = AppResources.id.smartAppBackButton;
      AppCompatButton smartAppBackButton = ViewBindings.findChildViewById(rootView, id);
      if (smartAppBackButton == null) {
        break missingId;
      }

      id = AppResources.id.smartAppErrorContent;
      // The included error layout is fetched as a plain View because only its own binding knows
      // its inner structure.
      View smartAppErrorContent = ViewBindings.findChildViewById(rootView, id);
      if (smartAppErrorContent == null) {
        break missingId;
      }
      // The nested bind runs before the remaining ids here are checked. A view missing inside the
      // included layout therefore raises that binding's exception first, even if smartAppWebView
      // is also absent.
      WebViewErrorBinding binding_smartAppErrorContent = WebViewErrorBinding.bind(smartAppErrorContent);

      id = AppResources.id.smartAppProgressBar;
      View smartAppProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (smartAppProgressBar == null) {
        break missingId;
      }
      // The progress include is wrapped the same way, and its nested binding is what the
      // smartAppProgressBar field exposes.
      WebViewProgressBinding binding_smartAppProgressBar = WebViewProgressBinding.bind(smartAppProgressBar);

      id = AppResources.id.smartAppWebView;
      WebView smartAppWebView = ViewBindings.findChildViewById(rootView, id);
      if (smartAppWebView == null) {
        break missingId;
      }

      id = AppResources.id.webViewLayout;
      RelativeLayout webViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (webViewLayout == null) {
        break missingId;
      }

      // rootView is cast again and is the same object as mainSmartAppLayout, so getRoot() and the
      // public field return one view.
      return new FragmentOtelloSmartappBinding((LinearLayout) rootView, mainSmartAppLayout,
          navBar, navBarText, smartAppBackButton, binding_smartAppErrorContent,
          binding_smartAppProgressBar, smartAppWebView, webViewLayout);
    }
    // id is the last value assigned. For example, if navBarText is absent, id equals
    // AppResources.id.navBarText and the message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
