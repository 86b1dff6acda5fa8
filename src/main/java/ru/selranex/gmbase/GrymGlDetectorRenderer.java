/*
 * Reads the GL renderer and version strings once the EGL surface exists and a context is current
 * on the render thread, then hands them to the detector activity. The draw and resize callbacks do
 * nothing.
 */
package ru.selranex.gmbase;

import android.opengl.GLES10;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GrymGlDetectorRenderer implements GLSurfaceView.Renderer {
    private GrymGlDetectorActivity mActivity;
    public GrymGlDetectorRenderer(GrymGlDetectorActivity activity) {
        mActivity = activity;
    }
    public void onDrawFrame(GL10 gl) {
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Any null returned here reaches finishWithResult, which treats it like an empty string
        // and stores nothing for that key.
        final String renderer = GLES10.glGetString(GLES10.GL_RENDERER);
        final String version = GLES10.glGetString(GLES10.GL_VERSION);
        mActivity.finishWithResult(renderer, version);
    }
}
