/*
 * Connects the car host's drawing surface to a NavigationService. When the owning lifecycle
 * reaches onCreate, it registers a SurfaceCallback with the AppManager. It then records the
 * surface, its size, its dpi and the stable and visible areas as the host reports them, and
 * forwards these and the scroll, fling and scale gestures to the service once one is set. Until a
 * service is attached, surface and area events paint a plain light or dark splash color.
 * setService replays the stored state into a newly attached service and hands it this renderer,
 * and frames come back through drawSurface as bitmaps. The destroy, area, service and drawSurface
 * paths all synchronize on the renderer instance.
 */
package ru.selranex.car;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.car.app.AppManager;
import androidx.car.app.CarContext;
import androidx.car.app.SurfaceCallback;
import androidx.car.app.SurfaceContainer;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import ru.selranex.logging.Log;

public final class SurfaceRenderer implements DefaultLifecycleObserver {
    private static final String TAG = "Grym/CarRenderer";
    private final CarContext mCarContext;
    private Surface mCarSurface;
    /**
     * True between onSurfaceAvailable and onSurfaceDestroyed, and replayed to a service that is
     * attached later.
     */
    private boolean mAvailable = false;
    /**
     * Last rectangle reported by the host, null until the first report; setService passes it on
     * even while it is still null.
     */
    private Rect mStableArea;
    private Rect mVisibleArea;
    private Surface mMapRenderSurface;
    /**
     * Null until setService runs or after it is given null; while null, area changes draw the
     * splash and gestures are dropped.
     */
    private NavigationService mNavigationService;
    /**
     * Initial values that setService sends, together with mAvailable false, if it runs before any
     * surface has arrived.
     */
    private int mDpi = 160;
    private int mWidth = 0;
    private int mHeight = 0;

    // Splash background colors for light and dark mode
    private static final int NORMAL_BACKGROUND = 0xFFF7F2E0;
    /**
     * ARGB values with a full alpha byte, so drawColor paints an opaque color.
     */
    private static final int DARK_BACKGROUND = 0xFF242D33;

    /**
     * Registering as an observer makes onCreate run once the lifecycle is created, and that is
     * where the surface callback is installed.
     */
    public SurfaceRenderer(CarContext carContext, Lifecycle lifecycle) {
        mCarContext = carContext;
        lifecycle.addObserver(this);
    }

    /**
     * Host callbacks; every handler except onClick catches Throwable and logs it, so a failure in
     * drawing or in the service is not thrown back to the host.
     */
    private final SurfaceCallback mCarSurfaceCallback =
            new SurfaceCallback() {

                /*
            Stores the new surface and its parameters, draws the splash and passes the surface to the service.
            */
                @Override
                public void onSurfaceAvailable(@NonNull SurfaceContainer surfaceContainer) {
                    try {
                        Log.i(TAG, String.format("Surface available: %s", surfaceContainer));
                        mAvailable = true;
                        mDpi = surfaceContainer.getDpi();
                        mWidth = surfaceContainer.getWidth();
                        mHeight = surfaceContainer.getHeight();
                        // The surface is stored before the splash is drawn, because renderSplash
                        // reads mCarSurface and draws nothing while it is null.
                        mCarSurface = surfaceContainer.getSurface();
                        renderSplash();
                        if (mNavigationService != null)
                        {
                            // true marks the surface as usable; onSurfaceDestroyed makes the same
                            // call with false and the last known size and dpi.
                            mNavigationService.setSurface(true, mWidth, mHeight, mDpi);
                        }
                    } catch(Throwable e) {
                        Log.e(TAG, "onSurfaceAvailable exception: ", e);
                    }
                }

                /*
            Drops the surface and tells the service it is no longer available.
            */
                @Override
                public void onSurfaceDestroyed(@NonNull SurfaceContainer surfaceContainer) {
                    // Holding the renderer lock here means drawSurface, which takes the same lock,
                    // either finishes before the surface is cleared or sees null afterward and
                    // returns false.
                    synchronized (SurfaceRenderer.this) {
                        mCarSurface = null;
                        mAvailable = false;
                        try {
                            if (mNavigationService != null) {
                                mNavigationService.setSurface(false, mWidth, mHeight, mDpi);
                            }

                        } catch (Throwable e) {
                            Log.e(TAG, "onSurfaceDestroyed exception: ", e);
                        }
                    }
                }

                /*
            Passes a changed stable area to the service, or draws the splash while there is no service yet.
            */
                @Override
                public void onStableAreaChanged(@NonNull Rect stableArea) {
                    synchronized (SurfaceRenderer.this) {
                        try {
                            // An equal rectangle is ignored, and a null on either side counts as a
                            // change, so the first report is never skipped; for example, two
                            // reports of (0,0,800,480) in a row forward only the first.
                            if (mStableArea == null || stableArea == null || !mStableArea.equals(stableArea)) {
                                Log.i(TAG, String.format("Stable area changed: surface %s, stableArea: %s visibleArea: %s", mCarSurface, stableArea, mVisibleArea));
                                mStableArea = stableArea;
                                if (mNavigationService != null) {
                                    Log.i(TAG, "Stable area: passing to service");
                                    mNavigationService.setStableArea(mStableArea);
                                } else {
                                    Log.i(TAG, "Stable area not passed to service yet; rendering splash");
                                    // With no service to draw the map, the surface is repainted
                                    // with the splash color instead.
                                    renderSplash();
                                }
                            }
                        } catch (Throwable e) {
                            Log.e(TAG, "onStableAreaChanged exception: ", e);
                        }
                    }
                }

                /*
            Passes a changed visible area to the service, or draws the splash while there is no service yet.
            */
                @Override
                public void onVisibleAreaChanged(@NonNull Rect visibleArea) {
                    synchronized (SurfaceRenderer.this) {
                        try {
                            // Same change test as for the stable area: equal rectangles are
                            // skipped, and a first or null report always goes through.
                            if (mVisibleArea == null || visibleArea == null || !mVisibleArea.equals(visibleArea)) {
                                Log.i(TAG, String.format("Visible area changed: surface %s, stableArea: %s visibleArea: %s", mCarSurface, mStableArea, visibleArea));
                                mVisibleArea = visibleArea;
                                if (mNavigationService != null)
                                {
                                    mNavigationService.setVisibleArea(mVisibleArea);
                                }
                                else
                                {
                                    renderSplash();
                                }
                            }
                        } catch(Throwable e) {
                            Log.e(TAG, "onVisibleAreaChanged exception: ", e);
                        }
                    }
                }

                // Taps are not forwarded to the service; only the interface's default behavior
                // runs.
                @Override
                public void onClick(float x, float y) {
                    SurfaceCallback.super.onClick(x, y);
                }

                // Gestures reach the service only while one is attached; otherwise they are logged
                // and dropped.
                @Override
                public void onScroll(float distanceX, float distanceY) {
                    Log.i(TAG, "onScroll " + distanceX + ", " + distanceY);
                    try
                    {
                        if (mNavigationService != null)
                        {
                            mNavigationService.onScroll(distanceX, distanceY);
                        }
                    }
                    catch (Throwable e)
                    {
                        Log.e(TAG, "onSroll exception: ", e);
                    }
                }

                @Override
                public void onFling(float velocityX, float velocityY) {
                    Log.i(TAG, "onFling " + velocityX + ", " + velocityY);
                    try
                    {
                        if (mNavigationService != null)
                        {
                            mNavigationService.onFling(velocityX, velocityY);
                        }
                    }
                    catch (Throwable e)
                    {
                        Log.e(TAG, "onFling exception: ", e);
                    }
                }

                @Override
                public void onScale(float focusX, float focusY, float scaleFactor) {
                   Log.i(TAG, "onScale " + focusX + ", " + focusY + ", " + scaleFactor);
                   try
                   {
                        if (mNavigationService != null)
                        {
                            mNavigationService.onScale(focusX, focusY, scaleFactor);
                        }
                   }
                   catch (Throwable e)
                   {
                       Log.e(TAG, "onScale exception: ", e);
                   }

                }
            };

    /**
     * Fills the surface with one opaque color chosen by the car's dark-mode flag, and does nothing
     * while there is no valid surface.
     */
    private void renderSplash() {
        try
        {
            if (mCarSurface != null && mCarSurface.isValid())
            {
                // Passing null as the dirty rectangle locks the whole surface, so the fill
                // replaces every pixel.
                Canvas canvas = mCarSurface.lockCanvas(null);

                canvas.drawColor(mCarContext.isDarkMode() ? DARK_BACKGROUND : NORMAL_BACKGROUND);

                // The fill becomes visible only once the canvas is posted back here.
                mCarSurface.unlockCanvasAndPost(canvas);
            }
        } catch (Throwable e) {
            Log.e(TAG, "renderSplash exception: ", e);
        }
    }

    /**
     * Draws a bitmap frame from the service, unscaled, at the surface's top-left corner, and
     * reports whether the frame was drawn. It returns false when there is no surface, when the
     * surface is invalid or when drawing throws; a null bitmap is logged and returns true.
     */
    public synchronized boolean drawSurface(Bitmap bitmap) {
        try {
            if (null == bitmap) {
                Log.e(TAG, "drawSurface: null bitmap!");
                return true;
            }
            if (null == mCarSurface) {
                Log.w(TAG, "drawSurface: null surface!");
                return false;
            }
            if (!mCarSurface.isValid()) {
                Log.e(TAG, "drawSurface: surface is not valid!");
                return false;
            }
            Canvas canvas = mCarSurface.lockCanvas(null);

            canvas.drawBitmap(bitmap, 0, 0, null);

            mCarSurface.unlockCanvasAndPost(canvas);
            return true;
        } catch (Throwable e) {
            Log.e(TAG, "drawSurface exception: " + e);
        }
        return false;
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        Log.i(TAG, "SurfaceRenderer created");
        mCarContext
                .getCarService(AppManager.class)
                .setSurfaceCallback(mCarSurfaceCallback);
    }

    /**
     * Attaches a service, or detaches the current one when given null. A new service first
     * receives everything the callbacks have stored so far, which before any surface means the
     * initial size and dpi and null areas. It then receives this renderer so that it can call
     * drawSurface. The lock keeps an area or destroy callback from running in the middle of this
     * replay.
     */
    public void setService(NavigationService navigationService) {
        synchronized (this) {
            try
            {
                mNavigationService = navigationService;
                if (navigationService != null)
                {
                    Log.i(TAG, "setService: setting map areas");
                    mNavigationService.setSurface(mAvailable, mWidth, mHeight, mDpi);
                    mNavigationService.setVisibleArea(mVisibleArea);
                    mNavigationService.setStableArea(mStableArea);

                    mNavigationService.setSurfaceRenderer(this);
                }
                else
                {
                    Log.i(TAG, "setService to null");
                }
            }
            catch (Throwable e)
            {
                Log.e(TAG, "setService exception: ", e);
            }
        }
    }
}
