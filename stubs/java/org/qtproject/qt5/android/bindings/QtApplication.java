/* Stand-in for Qt for Android's Java bindings (Qt's QtApplication): only the members this app uses. */
package org.qtproject.qt5.android.bindings;

import android.app.Application;

public class QtApplication extends Application {
}
