package app.di

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * Covers the web view when its page failed: the error [message] and a repeat button that calls
 * [onRetry].
 */
@Composable
fun WebViewErrorContent(message: String, modifier: Modifier = Modifier, onRetry: () -> Unit) {
    // The background comes before the padding, so it fills the whole area behind the 16dp inset.
    Column(
        modifier = modifier.fillMaxSize().background(Color.BottomSheetBackground).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text = message, textAlign = TextAlign.Center)
        // This only calls onRetry; clearing the message and reloading are left to the caller.
        WebViewRepeatButton(onClick = onRetry)
    }
}
