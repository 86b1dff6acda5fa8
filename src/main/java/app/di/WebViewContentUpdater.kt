/*
 * Restart lambda that calls WebViewWithClose again with the arguments captured at its last
 * composition when Compose recomposes that scope.
 */
package app.di

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

private class WebViewContentUpdater(
    private val onClose: () -> Unit,
    private val modifier: Modifier,
    private val onLoadError: () -> Unit,
    private val onBackPressed: () -> Unit,
    private val onRetry: () -> Unit,
    private val onUrlChange: (String) -> Unit,
    private val onProgressChange: (Int) -> Unit,
    private val onDismiss: () -> Unit,
    private val changedFlags: Int,
    private val defaultFlags: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // The changed value that Compose passes in is ignored. The captured flags are reused with
        // bit 0x01 set, which is Compose's force bit, so the restarted call runs its body instead
        // of skipping it, and defaultFlags keeps the same parameters defaulted.
        WebViewWithClose(
            onClose,
            modifier,
            onLoadError,
            onBackPressed,
            onRetry,
            onUrlChange,
            onProgressChange,
            onDismiss,
            composer,
            updateChangedFlags(changedFlags or 0x01),
            defaultFlags,
        )
    }
}
