/*
 * Draws a close icon from a caller-supplied drawable resource, faded by the given alpha and tinted
 * with Color.BlackAndWhite, with a localized content description. It has no click handling of its
 * own.
 */
package app.di

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import ru.selranex.dgismobile.R

internal class BrowserCloseButton(
    private val imageRes: Int,
    private val alpha: Float,
) {
    @Composable
    operator fun invoke() {
        // Modifiers apply in order, so padding wraps the image first, then alpha fades it, and
        // wrapContentSize lets the image keep its intrinsic size inside whatever bounds the parent
        // gives.
        Image(
            painter = painterResource(this.imageRes),
            contentDescription = stringResource(R.string.sid_close_button_desctiption),
            modifier =
                Modifier
                    .padding(Dimens.smallPadding)
                    .alpha(this.alpha)
                    .wrapContentSize(),
            colorFilter = ColorFilter.tint(Color.BlackAndWhite),
        )
    }
}
