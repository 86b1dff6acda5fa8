/*
 * Lays out PDF page bitmaps in a zoomable lazy column sized to the available width. Each
 * composition derives a pixel page size from the box constraints and passes it, the page list
 * holder and a derived page count to LazyColumnContentBuilder, which builds the column's content.
 */
package app.di

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import kotlin.math.sqrt

class PdfPagesContent(
    private val pdfState: Arrangement.Vertical,
    private val pagesState: MutableState<List<Bitmap>>,
    private val pdfUrl: String,
    private val context: Context
) {

    companion object {
        /**
         * Casts the state's value to Number and truncates it to Int, so a Double of 2.9 gives 2; a
         * null or non-numeric value throws.
         */
        fun State<*>.readIntState(): Int {
            return (value as Number).toInt()
        }
    }

    @Composable
    operator fun invoke(scope: BoxWithConstraintsScope) {
        val density = LocalDensity.current
        // maxWidth is converted from dp to pixels with the current screen density, and the
        // fraction is dropped.
        val widthPx = with(density) { scope.maxWidth.toPx() }.toInt()
        // For example, a width of 1080 px gives 1080 × 1.41421 ≈ 1527.35, stored as 1527.
        val heightPx = (widthPx * sqrt(2f)).toInt() // A4 ratio

        // Reading pagesState.value here subscribes this composable, so it recomposes whenever a
        // new list is set.
        val pages = pagesState.value

        // Page count is recomputed only when the page list changes
        val pageCountState = remember(pages) {
            derivedStateOf { pagesState.value.size }
        }

        // The supplied Arrangement.Vertical sets the spacing between pages, and the mutable holder
        // is handed on so the builder sees list updates.
        ZoomableLazyColumn(
            contentPadding = PaddingValues(8.dp),
            verticalArrangement = pdfState,
            content = LazyColumnContentBuilder(
                widthPx = widthPx,
                heightPx = heightPx,
                context = context,
                pagesState = pagesState,
                pageCountState = pageCountState,
                pdfUrl = pdfUrl
            )
        )
    }

}
