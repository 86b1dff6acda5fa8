/*
 * Wraps the navigation_notification_collapsed_r layout, exposing its LinearLayout root as
 * navigationRootCollapsed and the TextView with ID notification_text. Inflate creates the view
 * tree and hands it to bind. Bind casts the root first and then looks up the text view, so the
 * binding exists only if both succeed.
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

public final class NavigationNotificationCollapsedRBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout navigationRootCollapsed;

    @NonNull
    public final TextView notificationText;

    private NavigationNotificationCollapsedRBinding(@NonNull LinearLayout rootView,
                                                @NonNull LinearLayout navigationRootCollapsed, @NonNull TextView notificationText) {
        this.rootView = rootView;
        this.navigationRootCollapsed = navigationRootCollapsed;
        this.notificationText = notificationText;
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
    public static NavigationNotificationCollapsedRBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NavigationNotificationCollapsedRBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                          boolean attachToParent) {
        // Inflating against parent without attaching gives the root parent-based layout params.
        // The explicit addView below throws NullPointerException if attachToParent is true and
        // parent is null.
        View root = inflater.inflate(R.layout.navigation_notification_collapsed_r, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NavigationNotificationCollapsedRBinding bind(@NonNull View rootView) {
        int id;

        // This cast runs before the child lookup, so a root of the wrong type throws
        // ClassCastException before a missing text view is reported.
        LinearLayout navigationRootCollapsed = (LinearLayout) rootView;

        id = R.id.notification_text;
        // Searches under the root for notification_text and casts the result to TextView.
        TextView notificationText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (notificationText == null) {
            // getResourceName turns the numeric ID into readable form, for example
            // "ru.selranex.dgismobile:id/notification_text", for the error message.
            throw new NullPointerException("Missing required view with ID: ".concat(
                    rootView.getResources().getResourceName(id)
            ));
        }

        return new NavigationNotificationCollapsedRBinding((LinearLayout) rootView,
                navigationRootCollapsed, notificationText);
    }
}
