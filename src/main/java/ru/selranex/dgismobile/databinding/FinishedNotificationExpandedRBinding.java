/*
 * Wraps the finished_notification_expanded_r layout in a typed holder. Inflate builds the view
 * tree and hands it to bind. Bind checks the root for null, casts it to LinearLayout and stores it
 * as both rootView and finishedNotificationRootExpanded, so the two fields hold the same object.
 */
package ru.selranex.dgismobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.selranex.dgismobile.R;

public final class FinishedNotificationExpandedRBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout finishedNotificationRootExpanded;

    private FinishedNotificationExpandedRBinding(@NonNull LinearLayout rootView,
                                       @NonNull LinearLayout finishedNotificationRootExpanded) {
        this.rootView = rootView;
        this.finishedNotificationRootExpanded = finishedNotificationRootExpanded;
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
    public static FinishedNotificationExpandedRBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FinishedNotificationExpandedRBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                 boolean attachToParent) {
        // The parent only supplies layout params here. Attachment is done separately, so with
        // attachToParent true a null parent throws NullPointerException at addView.
        View root = inflater.inflate(R.layout.finished_notification_expanded_r, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FinishedNotificationExpandedRBinding bind(@NonNull View rootView) {
        // Without this check a null root would pass both casts and end up in @NonNull fields.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // This local holds the root that becomes the finishedNotificationRootExpanded field. A
        // root of another view type throws ClassCastException.
        LinearLayout navigationRootExpanded = (LinearLayout) rootView;

        return new FinishedNotificationExpandedRBinding((LinearLayout) rootView, navigationRootExpanded);
    }
}
