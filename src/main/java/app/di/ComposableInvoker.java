/*
 * Invokes the composable content with the updater and composer, passing i as its third argument,
 * then opens a replaceable group keyed by i2 that the caller must close.
 */
package app.di;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.SkippableUpdater;
import kotlin.jvm.functions.Function3;

public abstract class ComposableInvoker {
    public static void invokeComposable(int i, Function3 content, SkippableUpdater updater, Composer composer, int i2) {
        content.invoke(updater, composer, i);
        composer.startReplaceableGroup(i2);
    }
}
