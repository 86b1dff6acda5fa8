package app.di

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

private class LazyColumnContentBuilder(
    private val primaryId: Int,
    private val secondaryId: Int,
    private val context: Context,
    private val expandedState: MutableState<Boolean>,
    private val itemsState: State<Int>,
    private val label: String,
) : (LazyListScope) -> Unit {
    /**
     * The item count is read from state here, so when itemsState changes the list rebuilds with
     * the new count.
     */
    override fun invoke(scope: LazyListScope) {
        val count = itemsState.value
        // Keys come from SuffixedNameMapper(label); keys must stay unique per index, or LazyColumn
        // throws.
        val keyMapper = SuffixedNameMapper(label)
        scope.items(
            count = count,
            key = keyMapper,
            itemContent = {
                PdfPageItem(primaryId, secondaryId, context, expandedState, itemsState, label)
            },
        )
    }
}
