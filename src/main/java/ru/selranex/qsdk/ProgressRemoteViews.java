package ru.selranex.qsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.RemoteViews;

import ru.selranex.dgismobile.AppResources;
import ru.selranex.logging.Log;

/**
 * Background navigation notification view (navigation_notification_collapsed / _expanded).
 *
 * Car and motorcycle routes get the coloured route line as three bitmaps (left cap, middle, right
 * cap, from ProgressBitmapGenerator.generateSegmentedBitmaps) and the progress is laid over it
 * from per-percent layouts. Other navigation types get one bitmap (the middle one) that already
 * holds the line, the progress and the indicator; it is shown in heights_image.
 */
public class ProgressRemoteViews extends RemoteViews implements IProgressRemoteViews {
    private static final String TAG = "Grym/ProgressRemoteViews";

    private final Context mContext;
    private final String mNavigationType;
    private final boolean mIsCollapsedLayout;
    private final boolean mIsSegmented;
    private final boolean mHasHeightsImage;

    public ProgressRemoteViews(Context context, int layoutId, String navigationType, Bitmap left, Bitmap middle, Bitmap right) {
        super(context.getPackageName(), layoutId);
        mContext = context;
        mNavigationType = navigationType;
        // Any other layout id is treated as expanded for line and indicator sizes.
        mIsCollapsedLayout = layoutId == AppResources.layout.navigation_notification_collapsed;
        // Segmented needs both caps. A middle bitmap alone means the single-bitmap layout. No
        // bitmaps at all falls back to a plain line.
        mIsSegmented = left != null && right != null;
        mHasHeightsImage = !mIsSegmented && middle != null;

        if (mIsSegmented) {
            setImageViewBitmap(AppResources.id.progress_base_left, left);
            setImageViewBitmap(AppResources.id.progress_base_right, right);
            setViewVisibility(AppResources.id.progress_base_left, View.VISIBLE);
            setViewVisibility(AppResources.id.progress_base_right, View.VISIBLE);
            // Without a middle bitmap the layout's own centre view is left as it is.
            if (middle != null)
                setImageViewBitmap(AppResources.id.progress_base_center, middle);
            setViewVisibility(AppResources.id.heights_image, View.GONE);
        } else if (mHasHeightsImage) {
            setImageViewBitmap(AppResources.id.heights_image, middle);
            setViewVisibility(AppResources.id.heights_image, View.VISIBLE);
            // The per-percent progress is hidden because the bitmap already shows it.
            setViewVisibility(AppResources.id.notification_progress_view, View.GONE);
            setViewVisibility(AppResources.id.progress_base_center, View.GONE);
        } else {
            // No intervals: a plain not-filled line under the progress.
            setViewVisibility(AppResources.id.progress_base_left, View.GONE);
            setViewVisibility(AppResources.id.progress_base_right, View.GONE);
            setViewVisibility(AppResources.id.heights_image, View.GONE);
            setInt(AppResources.id.progress_base_center, "setBackgroundResource", notFilledLine());
        }
    }

    /**
     * The text comes from the core as HTML, as in the finished-navigation layouts.
     */
    public void setText(String text) {
        // HTML tags in the text are rendered, not shown as text.
        setTextViewText(AppResources.id.notification_text, Html.fromHtml(text));
    }

    /**
     * 0..100 draws the progress; any other value (-2 no progress, -1 indeterminate) hides it.
     */
    @Override
    public void setProgress(int progress) {
        // With one bitmap the progress is already drawn into it.
        if (mHasHeightsImage)
            return;

        // addView appends, so earlier children are removed first. Otherwise repeated updates would
        // stack layouts.
        removeAllViews(AppResources.id.notification_progress_view);
        if (progress < 0 || progress > 100) {
            setViewVisibility(AppResources.id.notification_progress_view, View.GONE);
            return;
        }
        setViewVisibility(AppResources.id.notification_progress_view, View.VISIBLE);

        // Filled part, indicator, then the remaining part, whose layouts add up to 100.
        RemoteViews filledProgress = percentLayout(progress);
        // If a progress_N layout is missing, that part is left out and the indicator shifts toward
        // the start.
        if (filledProgress != null) {
            filledProgress.setInt(AppResources.id.frame_layout_id, "setBackgroundResource", filledLine());
            addView(AppResources.id.notification_progress_view, filledProgress);
        }

        // Indicator size follows the layout: 24dp when collapsed, 40dp when expanded.
        RemoteViews indicator = new RemoteViews(mContext.getPackageName(), mIsCollapsedLayout
                ? AppResources.layout.navigation_indicator_24dp : AppResources.layout.navigation_indicator_40dp);
        indicator.setImageViewResource(mIsCollapsedLayout
                ? AppResources.id.progress_bar_indicator_24dp : AppResources.id.progress_bar_indicator_40dp, indicatorIcon());
        addView(AppResources.id.notification_progress_view, indicator);

        // e.g. progress 30 gives progress_30 filled, the indicator, then progress_70.
        RemoteViews notFilledProgress = percentLayout(100 - progress);
        if (notFilledProgress != null) {
            // Transparent, so the route line under it shows through.
            notFilledProgress.setInt(AppResources.id.frame_layout_id, "setBackgroundColor", Color.TRANSPARENT);
            addView(AppResources.id.notification_progress_view, notFilledProgress);
        }
    }

    /**
     * The progress_N layouts are looked up by name: their ids are not in numeric order.
     */
    private RemoteViews percentLayout(int percent) {
        // getIdentifier returns 0 when no layout has that name.
        int layoutId = mContext.getResources().getIdentifier("progress_" + percent, "layout", mContext.getPackageName());
        if (layoutId == 0) {
            Log.w(TAG, "No layout for progress " + percent);
            return null;
        }
        return new RemoteViews(mContext.getPackageName(), layoutId);
    }

    private int filledLine() {
        return mIsCollapsedLayout ? AppResources.drawable.progress_filled_line_4dp : AppResources.drawable.progress_filled_line_6dp;
    }

    private int notFilledLine() {
        return mIsCollapsedLayout ? AppResources.drawable.progress_not_filled_line_4dp : AppResources.drawable.progress_not_filled_line_6dp;
    }

    /**
     * Null or unknown types fall back to the car icon.
     */
    private int indicatorIcon() {
        if ("Pedestrian".equals(mNavigationType))
            return AppResources.drawable.icon_pedestrian_navigation_indicator;
        if ("Bicycle".equals(mNavigationType))
            return AppResources.drawable.icon_bicycle_navigation_indicator;
        if ("Scooter".equals(mNavigationType))
            return AppResources.drawable.icon_scooter_navigation_indicator;
        return AppResources.drawable.icon_car_navigation_indicator;
    }
}
