/*
 * Wraps the notification_header_r layout, exposing the TextView with ID app_name. Inflate builds
 * the view tree and passes it to bind. Bind finds that text view first and fails if it is absent,
 * then keeps the root as a LinearLayout returned by getRoot and getRootLayout.
 */
package ru.selranex.dgismobile.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.selranex.dgismobile.R;

public final class NotificationHeaderRBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView appName;

    private NotificationHeaderRBinding(@NonNull LinearLayout rootView, @NonNull TextView appName) {
        this.rootView = rootView;
        this.appName = appName;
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
    public static NotificationHeaderRBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NotificationHeaderRBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                         boolean attachToParent) {
        // The parent here only shapes layout params. Attachment happens through addView below,
        // which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.notification_header_r, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NotificationHeaderRBinding bind(@NonNull View rootView) {
        int id;

        id = R.id.app_name;
        // Looks up app_name beneath the root. A missing view yields null, which the next check
        // turns into an exception.
        TextView appName = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (appName == null) {
            // The message carries the resource name, for example
            // "ru.selranex.dgismobile:id/app_name", instead of the bare integer ID.
            throw new NullPointerException("Missing required view with ID: ".concat(
                    rootView.getResources().getResourceName(id)
            ));
        }

        // The root is cast only here, after the lookup, so a missing app_name is reported before a
        // root that is not a LinearLayout throws ClassCastException.
        return new NotificationHeaderRBinding((LinearLayout) rootView, appName);
    }
}
