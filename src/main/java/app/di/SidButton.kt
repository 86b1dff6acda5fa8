package app.di

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * The SDK's full-width action button: a rounded button filled with backgroundColor whose label,
 * drawn by DsButtonContent, takes textColor (white unless the caller says otherwise).
 */
@Composable
internal fun SidButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    backgroundColor: Color,
    text: String,
    textColor: Color = Color.White,
) {
    // The corner is the shared 12 dp button radius, unlike LabeledButton, whose caller sets the
    // radius.
    Button(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(Dimens.buttonCornerRadius),
        colors = ButtonDefaults.buttonColors(containerColor = backgroundColor),
    ) {
        // textColor is passed as DsButtonContent's backgroundColor argument; the button's own
        // content colour stays at its default.
        DsButtonContent(text = text, backgroundColor = textColor)
    }
}
