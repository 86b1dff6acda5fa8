package app.di

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun PanelRenderer(
    onClick: () -> String,
    modifier: Modifier,
    onLongClick: () -> Unit,
    onDismiss: () -> Unit,
    content: (String) -> Unit,
    onLoad: () -> Unit,
    onError: () -> Unit,
    onRetry: () -> Unit
) {
    // Passes all callbacks through unchanged; the argument order must match SIDWebAuth's parameters.
    SIDWebAuth(onClick, modifier, onLongClick, onDismiss, content, onLoad, onError, onRetry)
}
