package ru.selranex.qsdk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import kotlin.Triple;
import ru.selranex.dgismobile.AppResources;
import ru.selranex.logging.Log;

/**
 * Draws the route progress bar of the background navigation notification into bitmaps. The route
 * is split into coloured intervals (traffic or surface colours sent by the core): each point says
 * from which part of the route, 0..1, its colour applies.
 *
 * Generated bitmaps are kept as PNG files in the cache folder, named by a hash of what they show,
 * so repeated notification updates with the same route and progress reuse them.
 * removeExpiredHashes drops the files that were not used for a while.
 */
public class ProgressBitmapGenerator {
    private static final String TAG = "Grym/ProgressBitmapGen";
    private static final String CACHE_DIR = "navigation_progress_bitmaps";
    /**
     * One hour. A file's age counts from its last write or successful load, because loadCached
     * touches it.
     */
    private static final long HASH_LIFETIME_MS = 60 * 60 * 1000;
    // Width of the middle (stretched) part of the segmented bitmaps, in pixels.
    private static final int SEGMENTED_WIDTH = 1000;

    /**
     * position is a fraction of the route and is clamped to 0..1 when drawn. Points are expected
     * in increasing order: an interval whose next point is not after it is skipped.
     */
    public static class ColoredPoint {
        public final double position;
        public final int color;

        public ColoredPoint(double position, int color) {
            this.position = position;
            this.color = color;
        }
    }

    private final Context mContext;
    private final Resources mResources;

    public ProgressBitmapGenerator(Context context) {
        mContext = context;
        mResources = context.getResources();
    }

    /**
     * Returns the left cap, the middle line and the right cap of the coloured route line. They do
     * not depend on the progress, so both layouts share them; the progress is laid over them by
     * ProgressRemoteViews.
     */
    public Triple<Bitmap, Bitmap, Bitmap> generateSegmentedBitmaps(List<ColoredPoint> points) {
        int lineHeight = mResources.getDimensionPixelSize(AppResources.dimen.progress_bar_line_height_6dp);
        // Capped at half the line height so each cap is at most a semicircle; e.g. a 12 px line
        // with a 20 px radius dimen gives radius 6.
        int radius = Math.min(mResources.getDimensionPixelSize(AppResources.dimen.progress_bar_radius), lineHeight / 2);
        // At least 1 px, because createBitmap rejects a zero width when the radius is 0.
        int capWidth = Math.max(radius, 1);
        // Progress and navigation type are fixed in the key. Every route with the same points and
        // height therefore shares one set of files, told apart only by the suffixes below.
        String hash = hashOf("segmented", points, 0, "", lineHeight);

        Bitmap left = loadCached(hash + "_left");
        Bitmap middle = loadCached(hash + "_middle");
        Bitmap right = loadCached(hash + "_right");
        // All three must load. If any is missing or unreadable, all three are redrawn and
        // rewritten.
        if (left != null && middle != null && right != null)
            return new Triple<>(left, middle, right);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        middle = Bitmap.createBitmap(SEGMENTED_WIDTH, lineHeight, Bitmap.Config.ARGB_8888);
        drawIntervals(new Canvas(middle), points, 0, SEGMENTED_WIDTH, 0, lineHeight, paint);

        left = Bitmap.createBitmap(capWidth, lineHeight, Bitmap.Config.ARGB_8888);
        // The colour in force at the route start: a point at or before 0, else the not-filled
        // colour.
        paint.setColor(colorAt(points, 0.0));
        // The rect is twice the cap width and runs past the right edge, so only its rounded left
        // half lands in the bitmap; e.g. a 6 px cap draws a 12 px rect.
        new Canvas(left).drawRoundRect(new RectF(0, 0, capWidth * 2, lineHeight), radius, radius, paint);

        right = Bitmap.createBitmap(capWidth, lineHeight, Bitmap.Config.ARGB_8888);
        // The last point in the list, or the not-filled colour when there are no points.
        paint.setColor(colorAt(points, 1.0));
        // Shifted left by the cap width so only the rounded right half is kept.
        new Canvas(right).drawRoundRect(new RectF(-capWidth, 0, capWidth, lineHeight), radius, radius, paint);

        saveCached(hash + "_left", left);
        saveCached(hash + "_middle", middle);
        saveCached(hash + "_right", right);
        return new Triple<>(left, middle, right);
    }

    /**
     * Whole progress bar for the collapsed layout: the coloured line, the passed part and the
     * indicator of the navigation type at the progress position.
     */
    public Bitmap generateCollapsedHeight(List<ColoredPoint> points, int progress, String navigationType) {
        return generateHeight(points, progress, navigationType,
                AppResources.dimen.progress_bar_line_height_4dp,
                AppResources.dimen.progress_bar_indicator_width_24,
                AppResources.dimen.progress_bar_indicator_height_24,
                AppResources.dimen.progress_bar_indicator_margin_24);
    }

    /**
     * Whole progress bar for the expanded layout, drawn as generateCollapsedHeight with the larger
     * line and indicator.
     */
    public Bitmap generateExpandedHeight(List<ColoredPoint> points, int progress, String navigationType) {
        return generateHeight(points, progress, navigationType,
                AppResources.dimen.progress_bar_line_height_6dp,
                AppResources.dimen.progress_bar_indicator_width,
                AppResources.dimen.progress_bar_indicator_height,
                AppResources.dimen.progress_bar_indicator_margin);
    }

    /**
     * Deletes the cached bitmaps that were not used within HASH_LIFETIME_MS.
     */
    public static void removeExpiredHashes(Context context) {
        // listFiles returns null when the folder does not exist yet or cannot be read.
        try {
            File[] files = new File(context.getCacheDir(), CACHE_DIR).listFiles();
            if (files == null)
                return;
            long now = System.currentTimeMillis();
            for (File file : files) {
                // Files used within the hour are kept. A failed delete is only logged and is tried
                // again on the next call.
                if (now - file.lastModified() > HASH_LIFETIME_MS && !file.delete())
                    Log.w(TAG, "Could not delete " + file.getName());
            }
        } catch (Throwable thr) {
            Log.e(TAG, "removeExpiredHashes exception: ", thr);
        }
    }

    private Bitmap generateHeight(List<ColoredPoint> points, int progress, String navigationType,
                                  int lineHeightId, int indicatorWidthId, int indicatorHeightId, int indicatorMarginId) {
        int lineHeight = mResources.getDimensionPixelSize(lineHeightId);
        int indicatorWidth = mResources.getDimensionPixelSize(indicatorWidthId);
        int indicatorHeight = mResources.getDimensionPixelSize(indicatorHeightId);
        int indicatorMargin = mResources.getDimensionPixelSize(indicatorMarginId);
        // The larger of the two, so the indicator is never cut. The line is centred vertically
        // within it.
        int height = Math.max(indicatorHeight, lineHeight);
        int width = barWidth();
        // Progress is in the key, so every percent step gets its own file. hashOf adds the bar
        // width.
        String hash = hashOf("height", points, progress, navigationType, height);

        Bitmap cached = loadCached(hash);
        if (cached != null)
            return cached;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float radius = Math.min(mResources.getDimensionPixelSize(AppResources.dimen.progress_bar_radius), lineHeight / 2f);
        float lineTop = (height - lineHeight) / 2f;
        // The line is inset by half an indicator on each side so the indicator fits at 0 and 100;
        // e.g. width 1000 and indicator 40 give a line from 20 to 980.
        float lineStart = indicatorWidth / 2f;
        float lineEnd = width - indicatorWidth / 2f;

        // Rounded line: everything outside it stays transparent.
        canvas.save();
        // The clip gives the intervals and the filled part the rounded ends. It is restored before
        // the indicator so the indicator is not clipped.
        Path clip = new Path();
        clip.addRoundRect(new RectF(lineStart, lineTop, lineEnd, lineTop + lineHeight), radius, radius, Path.Direction.CW);
        canvas.clipPath(clip);
        drawIntervals(canvas, points, lineStart, lineEnd, lineTop, lineTop + lineHeight, paint);
        int clamped = Math.max(0, Math.min(100, progress));
        // e.g. a line from 20 to 980 at 25 percent gives 20 + 960 * 0.25 = 260.
        float progressX = lineStart + (lineEnd - lineStart) * clamped / 100f;
        // Negative progress leaves only the coloured line, with no filled part and no indicator.
        // Values above 100 are drawn as 100.
        if (progress >= 0) {
            paint.setColor(mResources.getColor(AppResources.color.notification_progress_filled_color, mContext.getTheme()));
            canvas.drawRect(lineStart, lineTop, progressX, lineTop + lineHeight, paint);
        }
        canvas.restore();

        if (progress >= 0) {
            // Centred on progressX. At 0 percent left is 0, and at 100 it is width minus the
            // indicator width.
            int left = Math.round(progressX - indicatorWidth / 2f);
            int top = (height - indicatorHeight) / 2;
            // Background first, then the type icon shrunk by the margin on every side.
            drawDrawable(canvas, AppResources.drawable.icon_bg_navigation_indicator, left, top, indicatorWidth, indicatorHeight, 0);
            drawDrawable(canvas, foregroundIndicator(navigationType), left, top, indicatorWidth, indicatorHeight, indicatorMargin);
        }

        saveCached(hash, bitmap);
        return bitmap;
    }

    /**
     * Screen width minus the edge distance on both sides; e.g. a 1080 px screen with 48 px edges
     * gives 984. Never below 1 px, so createBitmap cannot fail on it.
     */
    private int barWidth() {
        int screenWidth = mResources.getDisplayMetrics().widthPixels;
        int edges = mResources.getDimensionPixelSize(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? AppResources.dimen.progress_bar_collapsed_screen_edges_distance_s
                : AppResources.dimen.progress_bar_collapsed_screen_edges_distance_before_s);
        return Math.max(screenWidth - 2 * edges, 1);
    }

    /**
     * Null or unknown types fall back to the car icon.
     */
    private static int foregroundIndicator(String navigationType) {
        if ("Pedestrian".equals(navigationType))
            return AppResources.drawable.icon_pedestrian_fg_navigation_indicator;
        if ("Bicycle".equals(navigationType))
            return AppResources.drawable.icon_bicycle_fg_navigation_indicator;
        if ("Scooter".equals(navigationType))
            return AppResources.drawable.icon_scooter_fg_navigation_indicator;
        return AppResources.drawable.icon_car_navigation_indicator;
    }

    /**
     * A drawable that fails to load or draw is logged and left out, so the bar is still produced.
     */
    private void drawDrawable(Canvas canvas, int drawableId, int left, int top, int width, int height, int inset) {
        try {
            Drawable drawable = mResources.getDrawable(drawableId, mContext.getTheme());
            drawable.setBounds(left + inset, top + inset, left + width - inset, top + height - inset);
            drawable.draw(canvas);
        } catch (Throwable thr) {
            Log.e(TAG, "Could not draw indicator: ", thr);
        }
    }

    /**
     * Fills [start, end] with the colours of the intervals; the part before the first point gets
     * the not-filled colour.
     */
    private void drawIntervals(Canvas canvas, List<ColoredPoint> points, float start, float end, float top, float bottom, Paint paint) {
        // The base fill also covers any part no interval reaches, not only the part before the
        // first point.
        paint.setColor(mResources.getColor(AppResources.color.notification_progress_not_filled_color, mContext.getTheme()));
        canvas.drawRect(start, top, end, bottom, paint);
        for (int i = 0; i < points.size(); ++i) {
            double from = clamp(points.get(i).position);
            // The last point runs to the route end.
            double to = i + 1 < points.size() ? clamp(points.get(i + 1).position) : 1.0;
            if (to <= from)
                continue;
            paint.setColor(points.get(i).color);
            canvas.drawRect((float) (start + (end - start) * from), top, (float) (start + (end - start) * to), bottom, paint);
        }
    }

    /**
     * The last point in list order at or before position wins, not the nearest one.
     */
    private int colorAt(List<ColoredPoint> points, double position) {
        int color = mResources.getColor(AppResources.color.notification_progress_not_filled_color, mContext.getTheme());
        for (ColoredPoint point : points) {
            if (clamp(point.position) <= position)
                color = point.color;
        }
        return color;
    }

    private static double clamp(double position) {
        return Math.max(0.0, Math.min(1.0, position));
    }

    /**
     * String.hashCode gives 32 bits, so two different keys can collide and share a file. barWidth
     * is in the key, so a change of screen width yields new files.
     */
    private String hashOf(String kind, List<ColoredPoint> points, int progress, String navigationType, int height) {
        StringBuilder key = new StringBuilder(kind).append('|').append(progress).append('|')
                .append(navigationType).append('|').append(height).append('|').append(barWidth());
        for (ColoredPoint point : points)
            key.append('|').append(point.position).append(':').append(point.color);
        // The kind stays readable as a prefix, so segmented and height files never share a name.
        return kind + "_" + Integer.toHexString(key.toString().hashCode());
    }

    private File cacheFile(String name) {
        return new File(new File(mContext.getCacheDir(), CACHE_DIR), name + ".png");
    }

    /**
     * A file that cannot be decoded returns null. The caller then redraws it and overwrites it.
     */
    private Bitmap loadCached(String name) {
        File file = cacheFile(name);
        if (!file.exists())
            return null;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        // Touching a loaded file keeps it from being removed by removeExpiredHashes.
        if (bitmap != null)
            file.setLastModified(System.currentTimeMillis());
        return bitmap;
    }

    /**
     * Failures are only logged. The caller still gets its bitmap; it is just not cached.
     */
    private void saveCached(String name, Bitmap bitmap) {
        File file = cacheFile(name);
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs())
                return;
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Throwable thr) {
            Log.w(TAG, "Could not cache progress bitmap " + name + ": " + thr);
        }
    }
}
