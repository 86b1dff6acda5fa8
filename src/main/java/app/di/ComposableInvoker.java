package app.di;

import functions.TriFunction;
import runtime.Composer;
import runtime.NodeUpdater;

/**
 * Runs the composable content, then opens a replaceable group.
 */
public abstract class ComposableInvoker {
    public static void invokeComposable(int i, TriFunction content, NodeUpdater updater, Composer composer, int i2) {
        // Content runs before the group starts, so whatever it emits falls outside group i2.
        content.invoke(updater, composer, i);
        composer.startReplaceableGroup(i2);
    }
}
