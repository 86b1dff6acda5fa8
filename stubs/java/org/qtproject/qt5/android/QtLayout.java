/* Stand-in for Qt for Android's Java bindings (Qt's QtLayout): only the members this app uses. */
package org.qtproject.qt5.android;

import android.content.Context;
import android.widget.FrameLayout;

/** The activity's root layout; it runs the start runnable once, when it first gets a size. */
public class QtLayout extends FrameLayout {
    private Runnable m_startApplicationRunnable;

    public QtLayout(Context context, Runnable startRunnable) {
        super(context);
        m_startApplicationRunnable = startRunnable;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0 && m_startApplicationRunnable != null) {
            Runnable start = m_startApplicationRunnable;
            m_startApplicationRunnable = null;
            start.run();
        }
    }
}
