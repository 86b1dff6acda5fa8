/*
 * Reads the bitmaps of the current PDF loading state, which may be null.
 */
package app.di

import android.graphics.Bitmap
import androidx.compose.runtime.State

internal class PdfImagesGetter(
    private val stateHolder: State<PDFLoadingState>,
) : () -> List<Bitmap>? {
    override fun invoke(): List<Bitmap>? = stateHolder.value.images
}
