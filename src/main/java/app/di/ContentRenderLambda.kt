/*
 * Holds the arguments of a WebViewRepeatDescriptionText call so the Compose runtime can call it
 * again on recomposition.
 */
package app.di

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

/**
 * Restarts the composable with the captured arguments on recomposition.
 */
class ContentRenderLambda(
    private val data: String?,
    private val modifier: Modifier?,
    private val delayMilliSecs: Long,
    private val changedFlags: Int,
    private val defaultFlags: Int
) : (Composer, Int) -> Unit {

    /**
     * The composer passed in is forwarded. The stored flags, with bit 1 ORed in before
     * updateChangedFlags, are used instead of the incoming flags.
     */
    override fun invoke(composer: Composer, flags: Int) {
        WebViewRepeatDescriptionText(
            data,
            modifier,
            delayMilliSecs,
            composer,
            updateChangedFlags(changedFlags or 1),
            defaultFlags
        )
    }
}
