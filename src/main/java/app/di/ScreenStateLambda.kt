package app.di

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

/**
 * Adapts a composable call to the (Composer, changed) shape; the incoming changed value is ignored
 * and the stored values are forwarded instead.
 */
class ScreenStateLambda(
    val requestCode: Int,
    val flags: Int,
    val timeout: Int,
    val callback: Modifier,
    val tag: String
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // Sets the lowest bit of flags before updateChangedFlags, so the forwarded value always
        // has that bit set.
        DsTitleText(requestCode, updateChangedFlags(flags or 1), timeout, composer, callback, tag)
    }
}
