/*
 * Sets up the detector's surface with an ES 2.0 context, 8-bit RGBA and a 16-bit depth buffer,
 * then attaches the detector renderer. If setup throws, empty strings are reported at once, so the
 * activity finishes without caching anything.
 */
package ru.selranex.gmbase;

import android.opengl.GLSurfaceView;

import ru.selranex.logging.Log;

class MyGLSurfaceView extends GLSurfaceView {
    private static final String TAG = "Grym/GlDetectorView";
    public MyGLSurfaceView(GrymGlDetectorActivity context) {
        super(context);
        try {
            // OpenGL ES 2.0 context with an 8888 pixel format and a 16-bit depth buffer.
            setEGLContextClientVersion(2);
            setEGLConfigChooser(8, 8, 8, 8, 16, 0);
            setRenderer(new GrymGlDetectorRenderer(context));
        }
        catch (Exception ex) {
            Log.e(TAG,"EGL GrymGlDetectorActivity.MyGLSurfaceView exception: ", ex);
            context.finishWithResult("", "");
        }
    }
}
