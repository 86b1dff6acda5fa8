/*
 * Binds the longtext_toast layout: a LinearLayout root containing one required TextView with the
 * ID text. The root is exposed both through getRoot and as longtextToastLayoutId. Both inflate
 * overloads funnel into bind, which casts the root, finds the text view and wraps both in the
 * final fields.
 */
package ru.selranex.dgismobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBindings;

public final class LongtextToastBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout longtextToastLayoutId;

  @NonNull
  public final TextView text;

  private LongtextToastBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout longtextToastLayoutId, @NonNull TextView text) {
    this.rootView = rootView;
    this.longtextToastLayoutId = longtextToastLayoutId;
    this.text = text;
  }

  @NonNull
  public static LongtextToastBinding bind(@NonNull View rootView) {
    // The cast runs before the lookup block, so a root of the wrong type throws ClassCastException
    // rather than the missing-view exception.
    LinearLayout longtextToastLayoutId = (LinearLayout) rootView;

    int id;
    // Only one child is required. If findChildViewById returns null, control breaks to the throw
    // with id still holding the text ID.
    missingId: {
      id = ru.selranex.dgismobile.AppResources.id.text;
      TextView text = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      return new LongtextToastBinding((LinearLayout) rootView, longtextToastLayoutId, text);
    }
    // getResourceName converts the failed ID into a readable name for the NullPointerException
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static LongtextToastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LongtextToastBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the return value the LinearLayout root; adding to parent happens
    // afterwards and only when attachToParent is true.
    View root = inflater.inflate(ru.selranex.dgismobile.AppResources.layout.longtext_toast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
