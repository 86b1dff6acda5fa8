package ru.selranex.qsdk;

/**
 * A notification view that shows a progress value from 0 to 100. Implemented by the navigation
 * notification views and by the friend-on-the-way notification views.
 */
public interface IProgressRemoteViews {
    /**
     * Implementations decide what values outside 0..100 mean.
     */
    void setProgress(int progress);
}
