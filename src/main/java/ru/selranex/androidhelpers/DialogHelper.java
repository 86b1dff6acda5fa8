package ru.selranex.androidhelpers;

/**
 * State of the dialogs the helpers show over the activity.
 */
public final class DialogHelper {
    /**
     * True while such a dialog is on screen (the activity then does not enter picture-in-picture).
     */
    public static volatile boolean visible = false;

    private DialogHelper() {
        // private-constructor to prevent instantiation
    }
}
