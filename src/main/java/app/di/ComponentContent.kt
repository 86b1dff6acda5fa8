package app.di

import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.graphics.Color

/**
 * The SDK's two-button bottom sheet: a sheet container (bottom-sheet background, draggable)
 * holding BottomSheetContent. title heads the sheet and subtitle is the headline beside the close
 * box; actionLabel/onAction is the primary button, hint/onFirst the secondary one, and onSecond
 * runs when the close box is tapped.
 */
@Composable
internal fun ComponentContent(
    title: String,
    subtitle: String,
    actionLabel: String,
    onAction: () -> Unit,
    hint: String,
    onFirst: () -> Unit,
    onSecond: () -> Unit,
) {
    // The same color as Color.BottomSheetBackground, read straight from ColorsKt.
    val background = Color(ColorsKt.getBottomSheetBackground(Color.Companion, currentComposer).toULong())
    // Names cross over here: hint is the secondary label, onFirst the secondary click, onSecond
    // the dismiss.
    val content = BottomSheetContent(
        title = title,
        primaryLabel = actionLabel,
        secondaryLabel = hint,
        subtitle = subtitle,
        onPrimaryClick = onAction,
        onSecondaryClick = onFirst,
        onDismiss = onSecond,
    )
    // content is built outside and invoked with the container's scope, so the body draws inside
    // the sheet.
    BottomSheetContainer(backgroundColor = background, draggable = true) {
        content(this)
    }
}
