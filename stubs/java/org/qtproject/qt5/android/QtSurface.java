/* Stand-in for Qt for Android's Java bindings (Qt's QtSurface): only the members this app uses. */
package org.qtproject.qt5.android;

import android.content.Context;
import android.view.SurfaceView;

/** The surface the core draws into. */
public class QtSurface extends SurfaceView {
    public QtSurface(Context context) {
        super(context);
    }
}
