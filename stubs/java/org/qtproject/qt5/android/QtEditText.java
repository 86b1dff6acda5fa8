/* Stand-in for Qt for Android's Java bindings (Qt's QtEditText): only the members this app uses. */
package org.qtproject.qt5.android;

import android.content.Context;
import android.widget.EditText;

/** The text input view that the core's text fields type into. */
public class QtEditText extends EditText {
    private final QtActivityDelegate m_activityDelegate;

    public QtEditText(Context context, QtActivityDelegate delegate) {
        super(context);
        m_activityDelegate = delegate;
    }
}
