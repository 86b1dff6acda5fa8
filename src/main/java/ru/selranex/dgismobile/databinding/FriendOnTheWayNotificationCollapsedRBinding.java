/*
 * Wraps the friend_on_the_way_notification_collapsed_r layout, exposing its LinearLayout root and
 * a ProgressBar found by ID inside it. Inflate creates the views and passes the root to bind. Bind
 * resolves the progress bar before doing anything else and fails fast if it is absent, then stores
 * the root under two names, rootView and navigationRootCollapsed, which refer to the same object.
 */
package ru.selranex.dgismobile.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.selranex.dgismobile.R;

public final class FriendOnTheWayNotificationCollapsedRBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ProgressBar collapsedProgressBar;

    @NonNull
    public final LinearLayout navigationRootCollapsed;

    private FriendOnTheWayNotificationCollapsedRBinding(@NonNull LinearLayout rootView,
                                                        @NonNull ProgressBar collapsedProgressBar,
                                                        @NonNull LinearLayout navigationRootCollapsed) {
        this.rootView = rootView;
        this.collapsedProgressBar = collapsedProgressBar;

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
    public static FriendOnTheWayNotificationCollapsedRBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FriendOnTheWayNotificationCollapsedRBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                 boolean attachToParent) {
        // The parent gives the inflater layout params, while attachment is left to the addView
        // call below. That call throws NullPointerException if attachToParent is true and parent
        // is null.
        View root = inflater.inflate(R.layout.friend_on_the_way_notification_collapsed_r, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FriendOnTheWayNotificationCollapsedRBinding bind(@NonNull View rootView) {
        int id;

        id = R.id.collapsed_progress_bar;
        // Searches the views under the root for collapsed_progress_bar. The cast assumes that ID
        // is on a ProgressBar in the layout.
        ProgressBar collapsedProgressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
        if (collapsedProgressBar == null) {
            // The message names the missing ID as package:type/entry, for example "Missing
            // required view with ID: ru.selranex.dgismobile:id/collapsed_progress_bar", rather
            // than as a raw integer.
            throw new NullPointerException("Missing required view with ID: ".concat(
                    rootView.getResources().getResourceName(id)
            ));
        }

        // The root doubles as the named layout, so a root that is not a LinearLayout throws
        // ClassCastException here, after the progress bar lookup.
        LinearLayout navigationRootCollapsed = (LinearLayout) rootView;

        return new FriendOnTheWayNotificationCollapsedRBinding((LinearLayout) rootView,
                collapsedProgressBar,
                navigationRootCollapsed);
    }
}
