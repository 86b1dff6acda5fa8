package app.di

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * A filled button with a text label: [backgroundColor] behind, [label] in [contentColor], corners
 * rounded by [cornerRadius] dp.
 */
@Composable
fun LabeledButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    backgroundColor: Color,
    cornerRadius: Float,
    label: String,
    contentColor: Color,
) {
    // cornerRadius is a plain Float turned into dp here, so 12f gives a 12 dp corner.
    Button(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(cornerRadius.dp),
        colors = ButtonDefaults.buttonColors(containerColor = backgroundColor, contentColor = contentColor),
    ) {
        // The Text's own colour overrides the button's content colour, so the label always follows
        // contentColor.
        Text(text = label, color = contentColor)
    }
}
