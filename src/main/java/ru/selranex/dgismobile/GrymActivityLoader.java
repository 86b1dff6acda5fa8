package ru.selranex.dgismobile;

import org.qtproject.qt5.android.QtActivityDelegate;
import org.qtproject.qt5.android.bindings.QtActivityLoader;

/**
 * Qt's activity loader for GrymMobileActivity: the activity gets a GrymActivityDelegate instead of
 * Qt's own delegate.
 */
public class GrymActivityLoader extends QtActivityLoader {
    public GrymActivityLoader(GrymMobileActivity activity) {
        super(activity);
    }

    /**
     * Qt's loader builds the delegate through this factory, so this override decides which
     * delegate the activity gets.
     */
    @Override
    protected QtActivityDelegate createDelegate() {
        return new GrymActivityDelegate();
    }
}
