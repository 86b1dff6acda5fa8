/*
 * Stores the arguments of a ContentRenderer.render call so the call can be run later as a
 * composable lambda taking a Composer and an int.
 */
package app.di

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

class ComposableContentWrapper(
    private val modifier: Modifier,
    private val width: Float,
    private val style: Int,
    private val content: Function0<Unit>,
    private val changed: Int,
    private val defaultFlags: Int,
) : Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, int: Int) {
        // The lowest bit of the stored changed flags is set before updateChangedFlags; the int
        // passed by the caller is ignored.
        ContentRenderer.render(
            modifier = modifier,
            width = width,
            style = style,
            content = content,
            composer = composer,
            changed = updateChangedFlags(changed or 1),
            defaultFlags = defaultFlags
        )
    }
}
