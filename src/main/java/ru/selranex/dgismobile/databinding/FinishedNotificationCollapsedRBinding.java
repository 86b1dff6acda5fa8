/*
 * Wraps the finished_notification_collapsed_r layout in a typed holder. Inflate turns the resource
 * into a view tree and passes it to bind. Bind casts the root to LinearLayout and stores it as
 * both rootView and navigationRootCollapsed, so the two fields are one object.
 */
package ru.selranex.dgismobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.selranex.dgismobile.R;

public final class FinishedNotificationCollapsedRBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout navigationRootCollapsed;

    private FinishedNotificationCollapsedRBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout navigationRootCollapsed) {
        this.rootView = rootView;
        this.navigationRootCollapsed = navigationRootCollapsed;
    }

    @NonNull
    public LinearLayout getRootLayout() {
        return rootView;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FinishedNotificationCollapsedRBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FinishedNotificationCollapsedRBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with false lets the inflater use parent to build layout params without
        // attaching the view. Attaching happens below only on request, and a null parent with
        // attachToParent true throws NullPointerException at addView.
        View root = inflater.inflate(R.layout.finished_notification_collapsed_r, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FinishedNotificationCollapsedRBinding bind(@NonNull View rootView) {
        // A cast of null would succeed, so this check is what keeps the @NonNull fields from
        // holding null.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The layout's root is the named view, so no child lookup is needed. A root that is not a
        // LinearLayout fails here with ClassCastException.
        LinearLayout navigationRootCollapsed = (LinearLayout) rootView;

        return new FinishedNotificationCollapsedRBinding((LinearLayout) rootView, navigationRootCollapsed);
    }
}
