/*
 * Wraps one ShowPDF call as a stored composable lambda. Each invoke passes the captured arguments
 * back into ShowPDF. The file-level suppression lets it call updateChangedFlags.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.di

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

class ContentLambda(
    private val transform: Modifier,
    private val onScale: () -> Unit,
    private val tag: String,
    private val zoomState: Arrangement.Vertical,
    private val scale: Float,
    private val flags: Int,
    private val sizeFlags: Int
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // The incoming changed value is ignored. The stored flags, with bit 0 set, go through
        // updateChangedFlags instead.
        ShowPDF(
            transform,
            onScale,
            tag,
            zoomState,
            scale,
            composer,
            updateChangedFlags(flags or 1), sizeFlags
        )
    }
}
