/*
 * Shows a web view with close handling inside an animated visibility scope, giving it a URL getter
 * and a back action that are both built from one visibility state.
 */
package app.di

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

@Composable
private fun AnimatedVisibilityScope.AnimatedCloseContent(
    visibleState: MutableState<Boolean>,
    modifier: Modifier,
    onClose: () -> Unit,
) {
    // Both callbacks are keyed on visibleState, so they are rebuilt only when a different state
    // object is passed in.
    val function = remember(visibleState) { LazyStringGetter(visibleState) }
    val onBackPressed = remember(visibleState) { StateResetAction(visibleState) }
    WebViewWithCloseWithoutWhitelist(url = function, modifier = modifier, onBack = onBackPressed, onClose = onClose)
}
