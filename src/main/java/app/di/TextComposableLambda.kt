/*
 * Holds the arguments of one bottomSheetContainer call so that the Compose runtime can run the
 * call again when its scope recomposes. The constructor captures the values, and invoke passes
 * them unchanged, along with the given Composer, to BottomSheetContainer.bottomSheetContainer. The
 * file-level suppression allows the internal updateChangedFlags to be called.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.di

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

internal class TextComposableLambda : Function2<Composer, Int, Unit> {

    private val modifier: Modifier;
    private val startTime: Long;
    private val elevation: Float;
    private val enabled: Boolean;
    private val version: Long;
    private val textStyle: Function3<*, *, *, *>;
    /**
     * Change flags from the first call. Each invoke derives fresh flags from this value instead of
     * overwriting it.
     */
    private val changed: Int
    private val defaultFlags : Int
    override fun invoke(composer: Composer, flags: Int) {
        val modifier = modifier
        val startTime = startTime
        val elevation = elevation
        val enabled = enabled
        val version = version
        val textStyle = textStyle
        // Bit 0 is the flag Compose uses to force the call. The incoming flags argument is not
        // used.
        val changed = updateChangedFlags(changed or 1)
        val defaultFlags = defaultFlags
        BottomSheetContainer.bottomSheetContainer(modifier, startTime, elevation, enabled, version, textStyle, composer, changed, defaultFlags)
    }

    internal constructor(modifier: Modifier, startTime: Long, elevation: Float, enabled: Boolean, version: Long, textStyle: Function3<*, *, *, *>, changed: Int, defaultFlags: Int) {
        this.modifier = modifier
        this.startTime = startTime
        this.elevation = elevation
        this.enabled = enabled
        this.version = version
        this.textStyle = textStyle
        this.changed = changed
        this.defaultFlags = defaultFlags
    }

}
