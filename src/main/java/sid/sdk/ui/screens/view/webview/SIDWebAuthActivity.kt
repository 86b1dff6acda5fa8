package sid.sdk.ui.screens.view.webview

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import app.di.AuthAnalyticsHolder
import app.di.AuthRamStorage
import app.di.UiState
import app.di.UserSessionProvider
import app.di.getWebAuthScreenContent

/**
 * The screen WebAuthIntentFactory starts: shows the web sign-in page (WebAuthScreen) for the
 * address the intent carries under the "SIDWebAuthActivity" extra.
 */
class SIDWebAuthActivity : ComponentActivity() {

    /** The sign-in address, as WebAuthIntentFactory put it in the intent. */
    val url: String by lazy { intent?.getStringExtra(EXTRA_URL).orEmpty() }

    /** The analytics tracker and the RAM storages, resolved from the SDK container on first use. */
    internal val viewModel: AuthAnalyticsHolder by lazy(LazyThreadSafetyMode.SYNCHRONIZED, UserSessionProvider)

    /** The same holder under the name the browser fallback reads it by. */
    internal val presenter: AuthAnalyticsHolder get() = viewModel

    /** The auth storage, resolved only when first read. */
    internal val authRamStorage: Lazy<AuthRamStorage> = lazy { viewModel.authRamStorage }

    /** What the screen shows: the address it was started for. */
    val state: UiState get() = UiState(url)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content is set once here; url and the holders are resolved lazily, on first read,
        // and an intent without the extra gives an empty address rather than a crash.
        setContent(content = getWebAuthScreenContent())
    }

    /**
     * Internal, so the extra name is shared with WebAuthIntentFactory inside the module only.
     */
    internal companion object {
        /** The extra WebAuthIntentFactory puts the address under. */
        const val EXTRA_URL = "SIDWebAuthActivity"
    }
}
