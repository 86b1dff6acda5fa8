/*
 * Draws a Material 3 button with a fixed height and a minimum width. Its content is
 * RepeatButtonContent, and a click goes to the caller's onClick.
 */
package app.di

import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * The container color is always WebViewButtonBackground; the backgroundColor parameter only
 * reaches RepeatButtonContent, as its text colour.
 */
@Composable
fun WebViewRepeatButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    backgroundColor: Color = Color.BrandGreen, // ✅ настраиваемый цвет
) {
    // The caller's modifier is applied first, then the height is fixed to buttonPrimarySize and
    // the width is kept at least buttonSecondarySize. The corners are rounded by
    // buttonCornerRadius.
    Button(
        onClick = onClick,
        modifier = modifier
            .height(Dimens.buttonPrimarySize)
            .defaultMinSize(minWidth = Dimens.buttonSecondarySize),
        shape = RoundedCornerShape(Dimens.buttonCornerRadius),
        colors = ButtonDefaults.buttonColors(containerColor = Color.WebViewButtonBackground)
    ) {
        RepeatButtonContent(
            textColor = backgroundColor,
        )
    }
}
