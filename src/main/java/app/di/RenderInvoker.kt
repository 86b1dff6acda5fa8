package app.di

import androidx.compose.runtime.Composable

/**
 * Passes its stored arguments on to PDFViewer unchanged, so a composable call can be held as an
 * object.
 */
class RenderInvoker(private val root: g0.h_2, private val name: String, private val style: L.d_2.l_2, private val onFirst: () -> Unit, private val onSecond: () -> Unit, private val weight: Float) {
    @Composable
    operator fun invoke() {
        PDFViewer(root, name, style, onFirst, onSecond, weight)
    }
}
