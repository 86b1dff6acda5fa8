package app.di

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Sizes shared by the SDK's Compose screens (bottom sheet, browser close button, WebView error
 * screen, text blocks): paddings and sizes in dp, text sizes and line heights in sp.
 */
internal object Dimens {
    /**
     * Paddings and sizes are in dp and scale with screen density; the sp text sizes below also
     * follow the user's font scale.
     */
    val smallPadding = 8.dp
    val verticalPadding = 16.dp
    val horizontalPadding = 16.dp
    val buttonTopPadding = 24.dp
    val contentPadding = 24.dp
    val itemSpacing = 16.dp
    val descriptionVerticalPadding = 8.dp
    val closeButtonSize = 32.dp
    val closeButtonCornerRadius = 8.dp
    val closeButtonPadding = 16.dp
    val buttonCornerRadius = 12.dp
    val sheetCornerRadius = 16.dp
    val dragIndicatorTopPadding = 8.dp
    val headerIconSize = 24.dp
    /**
     * 48 dp matches the Material minimum touch-target size.
     */
    val buttonPrimarySize = 48.dp
    val buttonSecondarySize = 120.dp

    val webViewTextSize = 17.sp
    val repeatButtonLineHeight = 22.sp
    val descriptionTextSize = 15.sp
    val repeatDescriptionLineHeight = 20.sp
}
