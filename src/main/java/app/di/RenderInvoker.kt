/*
 * Captures PDFViewer's arguments so the viewer can be rendered later through invoke, which
 * forwards them unchanged and in the same order.
 */
package app.di

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

class RenderInvoker(private val root: Modifier, private val name: String, private val style: Arrangement.Vertical, private val onFirst: () -> Unit, private val onSecond: () -> Unit, private val weight: Float) {
    /**
     * Because PDFViewer is composable, invoke can only be called from a composable context.
     */
    @Composable
    operator fun invoke() {
        PDFViewer(root, name, style, onFirst, onSecond, weight)
    }
}
