/*
 * Builds the custom view of a friend-on-the-way notification: title, subtitle, avatar and a
 * progress bar, all recorded as RemoteViews actions that are applied when the notification is
 * shown. One class serves two layouts, and isCollapsedLayout picks which view ids each setter
 * writes. The collapsed layout uses a plain progress bar and avatar image. In the expanded layout,
 * each setProgress call clears the progress container and rebuilds it from child layouts.
 */
package ru.selranex.friendsonmap.data.platform

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.RemoteViews
import ru.selranex.dgismobile.AppResources
import ru.selranex.logging.Log
import ru.selranex.qsdk.IProgressRemoteViews

class ProgressRemoteViews(context: Context, layoutId: Int) : RemoteViews(context.packageName, layoutId), IProgressRemoteViews {

    private val TAG = "Grym/FriendsOnMap/ProgressRemoteViews"
    private val appContext: Context = context
    /**
     * A getter, so it is checked on every access; any layout other than the collapsed one is
     * treated as expanded.
     */
    private val isCollapsedLayout: Boolean get() = layoutId == AppResources.layout.friend_on_the_way_notification_collapsed

    fun setTitle(title: String) {
        setTextViewText(AppResources.id.notification_title, title)
    }

    fun setSubtitle(subtitle: String) {
        setTextViewText(AppResources.id.notification_subtitle, subtitle)
    }

    /**
     * A null bitmap only logs, so the image shown before stays in place.
     */
    fun setFriendAvatar(bitmap: Bitmap?) {
        if (bitmap != null) {
            if (isCollapsedLayout) {
                setImageViewBitmap(AppResources.id.friend_avatar, bitmap)
            } else {
                // The expanded layout has no separate avatar slot, so the avatar goes into the
                // indicator image.
                val elementId = AppResources.id.progress_bar_indicator_40dp
                setImageViewBitmap(elementId, bitmap)
            }
        } else {
            Log.w(TAG, "Friend avatar bitmap is null")
        }
    }
    override fun setProgress(progress: Int) {
        // Clamping keeps the layout names looked up below within progress_0 to progress_100; for
        // example, 150 becomes 100 and -5 becomes 0.
        val progressValue = progress.coerceIn(0..100)

        if (isCollapsedLayout) {
            // With a max of 100 the value acts as a percentage, and false makes the bar
            // determinate.
            setProgressBar(AppResources.id.collapsed_progress_bar, 100, progressValue, false)
            return
        }

        // The base end caps are hidden and the centre is restyled as an unfilled line, so only the
        // segments added below show progress.
        setViewVisibility(AppResources.id.progress_base_left, View.GONE)
        setViewVisibility(AppResources.id.progress_base_right, View.GONE)
        setInt(AppResources.id.progress_base_center, "setBackgroundResource", AppResources.drawable.progress_not_filled_line_6dp)

        // Earlier children are removed first; without this, each update would add three more
        // segments.
        removeAllViews(AppResources.id.notification_progress_view)

        // Expanded layout: filled part, indicator, then the remaining unfilled part
        val filledProgressLayout = appContext.resources.getIdentifier(
            "progress_$progressValue",
            "layout",
            appContext.packageName
        )
        // For progress 30 this adds progress_30 filled, then the indicator, then progress_70 (from
        // 100 - 30) transparent; the addView order sets the child order.
        val filledProgress = RemoteViews(appContext.packageName, filledProgressLayout)
        filledProgress.setInt(AppResources.id.frame_layout_id, "setBackgroundResource", AppResources.drawable.progress_filled_line_6dp)
        addView(AppResources.id.notification_progress_view, filledProgress)

        val indicator = RemoteViews(appContext.packageName, AppResources.layout.navigation_indicator_40dp)
        addView(AppResources.id.notification_progress_view, indicator)

        val reversedProgress = 100 - progressValue
        val notFilledProgressLayout = appContext.resources.getIdentifier(
            "progress_$reversedProgress",
            "layout",
            appContext.packageName
        )
        val notFilledProgress = RemoteViews(appContext.packageName, notFilledProgressLayout)
        // The remainder gets no fill colour, so it adds length without colour.
        notFilledProgress.setInt(AppResources.id.frame_layout_id, "setBackgroundColor", Color.TRANSPARENT)

        addView(AppResources.id.notification_progress_view, notFilledProgress)
    }
}
