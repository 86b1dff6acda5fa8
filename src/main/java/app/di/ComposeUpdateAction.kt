/*
 * A recompose callback that calls BackHandlerView again with the stored content and flags,
 * ignoring the changed value it is given.
 */
package app.di

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

internal class ComposeUpdateAction(
    val content: () -> Unit,
    val flags: Int,
) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, changed: Int) {
        BackHandlerView(content, composer, updateChangedFlags(flags or 0x1))
    }

}
