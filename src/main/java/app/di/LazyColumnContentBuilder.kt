package app.di

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class LazyColumnContentBuilder(
    private val widthPx: Int,
    private val heightPx: Int,
    private val context: Context,
    private val pagesState: MutableState<List<Bitmap>>,
    private val pageCountState: State<Int>,
    private val pdfUrl: String,
) : (LazyListScope) -> Unit {
    /**
     * The item count is read from state here, so when pageCountState changes the list rebuilds with
     * the new count.
     */
    override fun invoke(scope: LazyListScope) {
        val count = pageCountState.value
        // Keys come from SuffixedNameMapper(pdfUrl); keys must stay unique per index, or LazyColumn
        // throws.
        val keyMapper = SuffixedNameMapper(pdfUrl)
        scope.items(
            count = count,
            key = keyMapper,
            itemContent = { index ->
                PdfPageItem(widthPx, heightPx, context, pagesState, pageCountState, pdfUrl).renderPage(this, index)
            },
        )
    }
}
