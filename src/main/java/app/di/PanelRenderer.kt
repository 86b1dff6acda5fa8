package app.di

import androidx.compose.runtime.Composable

@Composable
fun PanelRenderer(
    onClick: () -> Unit,
    modifier: g0.h_2,
    onLongClick: () -> Unit,
    onDismiss: () -> Unit,
    content: (Any?) -> Unit,
    onLoad: () -> Unit,
    onError: () -> Unit,
    onRetry: () -> Unit
) {
    // Passes all callbacks through unchanged; the argument order must match WebAuth's parameters.
    WebAuth(onClick, modifier, onLongClick, onDismiss, content, onLoad, onError, onRetry)
}
