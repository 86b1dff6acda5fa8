package ru.selranex.qsdk;

/**
 * No-operation, do nothing.
 */
public abstract class NoOpHelper {
    /**
     * Returns at once with no effect.
     */
    public static void noOp() {
        // do nothing
    }
}
