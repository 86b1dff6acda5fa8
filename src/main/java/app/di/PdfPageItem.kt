/*
 * Draws one entry of a lazy list from the bitmap at index i in pageBitmaps. The bitmap is loaded
 * through Coil at a fixed request size, under a memory-cache key made from a prefix and the index.
 * It is drawn full width on a white background, with an accessibility label that counts pages.
 */
package app.di

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import coil.compose.rememberAsyncImagePainter
import coil.memory.MemoryCache
import coil.request.ImageRequest
import kotlin.math.sqrt

internal class PdfPageItem(
    private val width: Int,
    private val height: Int,
    private val context: Context,
    private val pageBitmaps: MutableState<List<Bitmap>>,
    private val pageCount: State<Int>,
    private val cacheKeyPrefix: String,
) {
    @Composable
    fun renderPage(itemScope: LazyItemScope, i: Int) {
        // The key is the prefix, a dash and the index: prefix "doc" with i = 2 gives "doc-2", so
        // each page gets its own Coil memory-cache entry.
        val cacheKey = MemoryCache.Key(key = cacheKeyPrefix + "-" + i)
        // remember has no keys, so the bitmap is read once when this item enters composition; i
        // must be within pageBitmaps' bounds or get throws.
        val state = remember { mutableStateOf(pageBitmaps.value.get(i)) }
        // The request data is the Bitmap itself, and size(width, height) sets the target size Coil
        // decodes to.
        val model = ImageRequest.Builder(context).size(width, height).memoryCacheKey(cacheKey).data(state.value).build()
        // Portrait page proportions (1 : sqrt(2))
        val modifier = Modifier
            .background(Color.White)
            .aspectRatio(1.0f / sqrt(2.0).toFloat())
            .fillMaxWidth()
        val contentScale = ContentScale.Fit
        Image(
            painter = rememberAsyncImagePainter(model),
            contentDescription = "Страница " + (i + 1) + " из " + pageCount.value,
            modifier = modifier,
            contentScale = contentScale,
        )
    }
}
