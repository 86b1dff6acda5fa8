package app.di

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

/**
 * Compose lambda that re-renders WebViewRepeatButton with the captured arguments.
 */
final class RetryingContentLambda(
    val block: Function0<Unit>,
    val host: Modifier,
    val timeout: Long,
    val changed: Int,
    val defaults: Int
) : Function2<Composer?, Int, Unit> {

    override fun invoke(p1: Composer?, p2: Int) {
        WebViewRepeatButton(
            block,
            host,
            timeout,
            p1,
            updateChangedFlags(changed or 1),
            defaults
        )
    }
}
