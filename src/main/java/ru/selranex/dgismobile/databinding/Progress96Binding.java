/*
 * Wraps the progress_96 layout, whose root is a FrameLayout, and gives typed access to it. Callers
 * can inflate it or bind an existing view, and both inflate overloads end in bind, which does the
 * casting.
 */
package ru.selranex.dgismobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.selranex.dgismobile.AppResources;

public final class Progress96Binding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout frameLayoutId;

  private Progress96Binding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout frameLayoutId) {
    this.rootView = rootView;
    this.frameLayoutId = frameLayoutId;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Progress96Binding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Progress96Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets matching layout params. Attaching is done by hand
    // below, so passing true with a null parent fails at addView.
    View root = inflater.inflate(AppResources.layout.progress_96, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Progress96Binding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root itself is the bound view, so this field and getRoot return the same object. A root
    // that is not a FrameLayout fails here with a ClassCastException.
    FrameLayout frameLayoutId = (FrameLayout) rootView;

    return new Progress96Binding((FrameLayout) rootView, frameLayoutId);
  }
}
