/* Stand-in for Qt for Android's Java bindings (Qt's QtActivity): only the members this app uses. */
package org.qtproject.qt5.android.bindings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** An activity (an AppCompatActivity, as the core's wrappers cast it) whose content is made by its loader (m_loader), which subclasses may replace. */
public class QtActivity extends AppCompatActivity {
    public int QT_OVERRIDE_BACKGROUND_COLOR = -1;

    protected QtActivityLoader m_loader = new QtActivityLoader(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_loader.onCreate(savedInstanceState);
    }
}
