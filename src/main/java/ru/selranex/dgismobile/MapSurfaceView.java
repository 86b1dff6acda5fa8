/*
 * Gives a native renderer a SurfaceView. Surface changes go to the native setSurface, and the
 * public onStart and onStop go to the native setActive. Window insets are reported to two
 * listeners as six integers. Applied insets go to the plain listener. On API 30 and later, an
 * insets-animation callback streams per-frame values to the animation listener between start and
 * end calls. Below API 30 no animation callback exists, so each applied change is replayed to the
 * animation listener as an instant start, change and end. The callbacks catch and log throwables
 * instead of passing them to the view framework.
 */
package ru.selranex.dgismobile;

import android.content.Context;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;

import java.util.List;

import ru.selranex.logging.Log;
import ru.selranex.qsdk.DeviceTraits;

public class MapSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
  private static final String TAG = "Grym/MapSurfaceView";

  /**
   * Receives every applied inset change. When null, it is skipped.
   */
  private final MapInsetsListener mInsetsListener;
  /**
   * Receives the per-frame values of inset animations on API 30 and later, and below that the
   * replayed applied changes.
   */
  private final MapAnimationInsetsListener mAnimationInsetsListener;

  public MapSurfaceView(Context context, MapInsetsListener winsets, MapAnimationInsetsListener raninsets) {
    super(context);
    mInsetsListener = winsets;
    mAnimationInsetsListener = raninsets;
    getHolder().addCallback(this);

    if (Build.VERSION.SDK_INT >= 30 /* 11 */) {
      // With DISPATCH_MODE_CONTINUE_ON_SUBTREE, the animation is also dispatched to child views.
      WindowInsetsAnimation.Callback windowInsetsAnimationCallback = new WindowInsetsAnimation.Callback(WindowInsetsAnimation.Callback.DISPATCH_MODE_CONTINUE_ON_SUBTREE)
      {
        @Override
        public void onEnd(WindowInsetsAnimation animation) {
          dispatchAnimationInsetsEnd(MapSurfaceView.this);
        }

        @Override
        public void onPrepare(WindowInsetsAnimation animation) {
          dispatchAnimationInsetsStart(MapSurfaceView.this);
        }

        @Override
        public WindowInsets onProgress(WindowInsets insets, List<WindowInsetsAnimation> runningAnimations) {
          try {
            Insets nav = insets.getInsets(WindowInsets.Type.navigationBars());

            // On API 35 and later, left and right take the larger of the navigation and cutout
            // safe insets. For example, a navigation left of 0 and a cutout left of 96 give 96.
            // Older versions send zeros for those.
            if (Build.VERSION.SDK_INT >= 35) {
              DisplayCutout dc = insets.getDisplayCutout();
              dispatchAnimationInsetsChanged(MapSurfaceView.this,
                DeviceTraits.disableFullscreen() ? 0 : insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetBottom(),
                Math.max(nav.left, dc != null ? dc.getSafeInsetLeft() : 0),
                nav.top,
                Math.max(nav.right, dc != null ? dc.getSafeInsetRight() : 0),
                nav.bottom);
            } else
              dispatchAnimationInsetsChanged(MapSurfaceView.this,
                DeviceTraits.disableFullscreen() ? 0 : insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetBottom() - nav.bottom,
                0, 0, 0, 0);
          } catch (Throwable e) {
            Log.e(TAG, "windowInsetsAnimationCallback onProgress exception: ", e);
          }

          // Returned unchanged, so child views see the same insets.
          return insets;
        }
      };
      setWindowInsetsAnimationCallback(windowInsetsAnimationCallback);
    }
  }

  /**
   * The static dispatch helpers let the anonymous callback reach the private instance handlers
   * below.
   */
  static void dispatchAnimationInsetsChanged(MapSurfaceView view, int top, int bottom, int displayCutoutLeft, int navigationTop, int displayCutoutRight, int navigationBottom) {
    view.onAnimationInsetsChanged(top, bottom, displayCutoutLeft, navigationTop, displayCutoutRight, navigationBottom);
  }

  static void dispatchAnimationInsetsEnd(MapSurfaceView view) { view.onAnimationInsetsEnd(); }
  static void dispatchAnimationInsetsStart(MapSurfaceView view) { view.onAnimationInsetsStart(); }

  private void onAnimationInsetsChanged(int top, int bottom, int displayCutoutLeft, int navigationTop, int displayCutoutRight, int navigationBottom)
  {
    try {
      if (mAnimationInsetsListener != null)
        mAnimationInsetsListener.onInsetsChanged(top, bottom, displayCutoutLeft, navigationTop, displayCutoutRight, navigationBottom);
    } catch (Throwable e) {
      Log.e(TAG, "onAnimationInsetsChanged exception: ", e);
    }
  }

  private void onAnimationInsetsEnd() {
    try {
      if (mAnimationInsetsListener != null)
        mAnimationInsetsListener.onAnimationEnded();
    } catch (Throwable e) {
      Log.e(TAG, "onAnimationInsetsEnd exception: ", e);
    }
  }

  private void onAnimationInsetsStart() {
    try {
      if (mAnimationInsetsListener != null)
        mAnimationInsetsListener.onAnimationStarted();
    } catch (Throwable e) {
      Log.e(TAG, "onAnimationInsetsStart exception: ", e);
    }
  }

  private void onInsetsChanged(int top, int bottom, int displayCutoutLeft, int navigationTop, int displayCutoutRight, int navigationBottom) {
    try {
      if (mInsetsListener != null)
        mInsetsListener.onInsetsChanged(top, bottom, displayCutoutLeft, navigationTop, displayCutoutRight, navigationBottom);

      // No animation callback is registered below API 30, so every applied change is replayed here
      // as a complete, instant animation.
      if (Build.VERSION.SDK_INT < 30 /* 11 */) {
        onAnimationInsetsStart();
        mAnimationInsetsListener.onInsetsChanged(top, bottom, displayCutoutLeft, navigationTop, displayCutoutRight, navigationBottom);
        onAnimationInsetsEnd();
      }
    } catch (Throwable e) {
      Log.e(TAG, "onInsetsChanged exception: ", e);
    }
  }

  // Exceptions from the base implementation are logged and swallowed
  @Override
  protected boolean fitSystemWindows(Rect rect) {
    try {
      return super.fitSystemWindows(rect);
    } catch (Throwable e) {
      Log.e(TAG, "fitSystemWindows exception: ", e);
    }

    // Returning true after a failure tells the framework the insets were consumed.
    return true;
  }

  @Override
  public final WindowInsets onApplyWindowInsets(WindowInsets insets) {
    // The base handling runs first, and its result is returned even if reporting fails.
    WindowInsets result = super.onApplyWindowInsets(insets);

    try {
      // The bottom value is the full system inset on every version, with the navigation bar not
      // subtracted. On API 35 and later, the edge values are computed as in onProgress.
      if (Build.VERSION.SDK_INT >= 35) {
        Insets nav = insets.getInsets(WindowInsets.Type.navigationBars());
        DisplayCutout dc = insets.getDisplayCutout();
        onInsetsChanged(
          DeviceTraits.disableFullscreen() ? 0 : insets.getSystemWindowInsetTop(),
          insets.getSystemWindowInsetBottom(),
          Math.max(nav.left, dc != null ? dc.getSafeInsetLeft() : 0),
          nav.top,
          Math.max(nav.right, dc != null ? dc.getSafeInsetRight() : 0),
          nav.bottom);
      } else
        onInsetsChanged(
          DeviceTraits.disableFullscreen() ? 0 : insets.getSystemWindowInsetTop(),
          insets.getSystemWindowInsetBottom(),
          0, 0, 0, 0);
    } catch (Throwable e) {
      Log.e(TAG, "onApplyWindowInsets exception: ", e);
    }

    return result;
  }

  /**
   * Not a View callback, so the owner must call it to turn native rendering on.
   */
  public void onStart()
  {
    try {
      setActive(true);
    } catch (Throwable e) {
      Log.e(TAG, "onStart exception: ", e);
    }
  }

  public void onStop()
  {
    try {
      setActive(false);
    } catch (Throwable e) {
      Log.e(TAG, "onStop exception: ", e);
    }
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    try {
      setSurface(holder.getSurface(), width, height);
    } catch (Throwable e) {
      Log.e(TAG, "surfaceChanged exception: ", e);
    }
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    try {
      // The native side drops the surface here, because a surface must not be used after
      // surfaceDestroyed returns.
      setSurface(null, 0, 0);
    } catch (Throwable e) {
      Log.e(TAG, "surfaceDestroyed exception: ", e);
    }
  }

  /**
   * The static natives get no reference to the view, so they cannot tell two instances apart. If
   * the native library is not loaded, the resulting UnsatisfiedLinkError is caught and logged by
   * the callers.
   */
  private static native void setActive(boolean active);
  private static native void setSurface(Surface surface, int width, int height);
}
