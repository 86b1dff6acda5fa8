/*
 * Wraps the navigation_notification_expanded_r layout, exposing its LinearLayout root as
 * navigationRootExpanded together with the TextView with ID notification_text. Inflate produces
 * the view tree and passes it to bind. Bind casts the root, then finds the text view by ID and
 * throws if it is missing.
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

public final class NavigationNotificationExpandedRBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout navigationRootExpanded;

    @NonNull
    public final TextView notificationText;

    private NavigationNotificationExpandedRBinding(@NonNull LinearLayout rootView,
                                               @NonNull LinearLayout navigationRootExpanded, @NonNull TextView notificationText) {
        this.rootView = rootView;
        this.navigationRootExpanded = navigationRootExpanded;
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
    public static NavigationNotificationExpandedRBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NavigationNotificationExpandedRBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                         boolean attachToParent) {
        // The parent provides layout params only. Attaching is a separate step, so attachToParent
        // true with a null parent fails at addView with NullPointerException.
        View root = inflater.inflate(R.layout.navigation_notification_expanded_r, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NavigationNotificationExpandedRBinding bind(@NonNull View rootView) {
        int id;

        // The cast comes before the lookup, so a root that is not a LinearLayout fails with
        // ClassCastException before the text view is checked.
        LinearLayout navigationRootExpanded = (LinearLayout) rootView;

        id = R.id.notification_text;
        // Finds notification_text among the views under the root. The TextView cast relies on that
        // ID being a TextView in this layout.
        TextView notificationText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (notificationText == null) {
            // Reports the missing view by its resource name, for example
            // "ru.selranex.dgismobile:id/notification_text", so the failing layout ID is readable.
            throw new NullPointerException("Missing required view with ID: ".concat(
                    rootView.getResources().getResourceName(id)
            ));
        }

        return new NavigationNotificationExpandedRBinding((LinearLayout) rootView,
                navigationRootExpanded, notificationText);
    }
}
