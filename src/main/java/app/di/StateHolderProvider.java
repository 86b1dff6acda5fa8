/*
 * Creates a state holder at the slide-end anchor with the given enabled flag and key i. It then
 * opens a replaceable group keyed by i2, which the caller must close.
 */
package app.di;

import androidx.compose.runtime.Composer;
import holders.StateHolder;
import layout.StateHolders;
import ui.Anchors;

public abstract class StateHolderProvider {
    public static StateHolder rememberStateHolder(Anchors.Companion anchors, boolean enabled, Composer composer, int i, int i2) {
        StateHolder stateHolder = StateHolders.create(anchors.getSlideEnd(), enabled, composer, i);
        composer.startReplaceableGroup(i2);
        return stateHolder;
    }
}
