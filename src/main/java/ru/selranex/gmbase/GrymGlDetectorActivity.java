/*
 * Finds out the device's OpenGL renderer and version strings once and caches them in a private
 * preference file. runDetectorIfNeeded starts this activity for a result when either cached value
 * is missing or empty. The activity shows a GL surface whose renderer reads both strings when the
 * surface is created and passes them to finishWithResult, which stores the non-empty ones and
 * closes the activity. loadRenderer and loadVersion read the cache back.
 */
package ru.selranex.gmbase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;

import ru.selranex.logging.Log;

public class GrymGlDetectorActivity extends Activity {
    private static final String TAG = "Grym/GlDetectorActivity";
    private static final String PREFERENCE_FILE = "GlDetectorPrefs";
    private static final String RENDERER_KEY = "Renderer";
    private static final String VERSION_KEY = "Version";
    private GLSurfaceView mGLView;

    /**
     * Any exception while reading gives null, which runDetectorIfNeeded treats the same as a value
     * that was never stored.
     */
    public static String loadRenderer(Context ctx) {
        try {
            SharedPreferences sharedPrefs = ctx.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
            return sharedPrefs.getString(RENDERER_KEY, null);
        } catch (Throwable ex) {
            Log.e(TAG,"Failed to get renderer from shared preferences: ", ex);
            return null;
        }
    }

    public static String loadVersion(Context ctx) {
        try {
            SharedPreferences sharedPrefs = ctx.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
            return sharedPrefs.getString(VERSION_KEY, null);
        } catch (Throwable ex) {
            Log.e(TAG,"Failed to get version from shared preferences: ", ex);
            return null;
        }
    }

    /**
     * Returns true only when the detector was launched, and the caller then gets the result under
     * requestCode; for example, a cached renderer with an empty version still launches it.
     */
    public static boolean runDetectorIfNeeded(Activity activity, int requestCode) {
        final String renderer = GrymGlDetectorActivity.loadRenderer(activity);
        final String version = GrymGlDetectorActivity.loadVersion(activity);
        if (null == renderer || renderer.isEmpty() || null == version || version.isEmpty()) {
            Log.i(TAG,"[EGL] Starting detector activity...");
            final Intent intent = new Intent(activity, GrymGlDetectorActivity.class);
            intent.setPackage(activity.getPackageName());
            activity.startActivityForResult(intent, requestCode);
            return true;
        } else {
            return false;
        }
    }

    private void saveRenderer(String renderer) {
        SharedPreferences sharedPrefs = getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        sharedPrefs.edit()
                .putString(RENDERER_KEY, renderer)
                .apply();
    }

    private void saveVersion(String version) {
        SharedPreferences sharedPrefs = getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        sharedPrefs.edit()
                .putString(VERSION_KEY, version)
                .apply();
    }

    public void finishWithResult(String renderer, String version) {
        // The renderer calls this from the GL thread, so the work is posted to the UI thread
        // before the preferences are written and the activity is finished.
        runOnUiThread(() -> {
            if (null == renderer || renderer.isEmpty()) {
                Log.e(TAG,"EGL GrymGlDetectorActivity.finishWithResult: empty renderer!");
            } else {
                Log.i(TAG,"EGL GrymGlDetectorActivity.finishWithResult: renderer=\"" + renderer + "\"");
                saveRenderer(renderer);
            }
            if (null == version || version.isEmpty()) {
                Log.e(TAG,"EGL GrymGlDetectorActivity.finishWithResult: empty version!");
            } else {
                Log.i(TAG,"EGL GrymGlDetectorActivity.finishWithResult: version=\"" + version + "\"");
                saveVersion(version);
            }
            // RESULT_OK is set even when both strings were empty; nothing is cached then, so the
            // next runDetectorIfNeeded starts the detector again.
            setResult(RESULT_OK);
            finish();
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG,"EGL GrymGlDetectorActivity.onCreate");
        mGLView = new MyGLSurfaceView(this);
        // Frames are drawn only on request, because detection needs only the surface-created
        // callback and not continuous rendering.
        mGLView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        setContentView(mGLView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on both key down and key up, so it cannot close the activity before
        // finishWithResult runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The GLSurfaceView must be told about pause and resume so that its render thread and EGL
        // context follow the activity lifecycle.
        mGLView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGLView.onResume();
    }
}
