package app.di

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * The loading bar shown at the top of a web view while its page loads; nothing while [isLoading]
 * is false.
 */
@Composable
fun WebViewLoadingIndicator(isLoading: Boolean, modifier: Modifier = Modifier) {
    // When not loading, the bar leaves the composition and takes no space.
    if (isLoading) {
        LinearProgressIndicator(modifier = modifier.fillMaxWidth())
    }
}
