@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.di

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

/**
 * Composable body that calls ShowPDF with the captured arguments, so the content can be recomposed
 * without the enclosing scope.
 */
class ContentLambda(
    private val transform: g0.h_2,
    private val onScale: () -> Unit,
    private val tag: String,
    private val zoomState: L.d_2.l_2,
    private val scale: Float,
    private val flags: Int,
    private val sizeFlags: Int
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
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
