/*
 * Wraps the friend_on_the_way_notification_expanded_r layout in a typed holder whose only view is
 * its LinearLayout root. Inflate builds the tree and passes it to bind. Bind null-checks and casts
 * the root, then stores it as both rootView and friendOnTheWayLayoutRootExpanded, which are one
 * object.
 */
package ru.selranex.dgismobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.selranex.dgismobile.R;

public final class FriendOnTheWayNotificationExpandedRBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout friendOnTheWayLayoutRootExpanded;

    private FriendOnTheWayNotificationExpandedRBinding(@NonNull LinearLayout rootView,
                                                       @NonNull LinearLayout friendOnTheWayLayoutRootExpanded) {
        this.rootView = rootView;
        this.friendOnTheWayLayoutRootExpanded = friendOnTheWayLayoutRootExpanded;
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
    public static FriendOnTheWayNotificationExpandedRBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FriendOnTheWayNotificationExpandedRBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                          boolean attachToParent) {
        // The parent is used only for layout params at inflation. Attachment is done manually and
        // requires a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.friend_on_the_way_notification_expanded_r, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FriendOnTheWayNotificationExpandedRBinding bind(@NonNull View rootView) {
        // A null root would otherwise pass the casts silently and leave the @NonNull fields null.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // No child lookup is needed because the named view is the root itself. A root that is not
        // a LinearLayout throws ClassCastException here.
        LinearLayout friendOnTheWayLayoutRootExpanded = (LinearLayout) rootView;

        return new FriendOnTheWayNotificationExpandedRBinding((LinearLayout) rootView, friendOnTheWayLayoutRootExpanded);
    }
}
