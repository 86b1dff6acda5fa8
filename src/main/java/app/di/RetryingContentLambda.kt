package app.di

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

/**
 * Compose lambda that re-renders WebViewRepeatButton with the captured arguments.
 */
final class RetryingContentLambda(
    val block: Function0<Unit>,
    val host: g0.h_2,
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
