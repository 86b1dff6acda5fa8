package app.di

import androidx.annotation.DrawableRes
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.painterResource

/**
 * The close button of the web view screens: the icon, turned by [rotation] degrees, calls
 * [onClick] when tapped.
 */
@Composable
fun WebViewCloseButton(
    modifier: Modifier = Modifier,
    rotation: Float = 0f,
    @DrawableRes icon: Int,
    onClick: () -> Unit,
) {
    // Only the icon is rotated, so the touch target stays upright.
    IconButton(onClick = onClick, modifier = modifier) {
        // Accessibility services read this fixed label; it does not follow the app's locale.
        Icon(
            painter = painterResource(icon),
            contentDescription = "Закрыть",
            modifier = Modifier.rotate(rotation),
        )
    }
}
