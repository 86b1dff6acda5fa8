package app.di

import kotlinx.coroutines.flow.FlowCollector

// Коллектор, обновляющий ссылку в состоянии при получении новой пары
internal class LinkStateCollector(
    private val linkState: TokenViewModel
) : FlowCollector<Pair<String, Int?>?> {
    override suspend fun emit(value: Pair<String, Int?>?) {
        // A null pair is dropped, so the current link stays unchanged; a null id inside a pair is
        // still passed on.
        if (value != null) {
            linkState.updateLink(
                link = value.first,
                id = value.second,
            )
        }
    }
}
