package app.di

import android.os.Bundle
import android.webkit.WebView
import androidx.compose.runtime.MutableState
import androidx.lifecycle.ViewModel
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The view model of the ELK (personal account) web screen. It outlives the composition, so it keeps
 * the web view's saved page state for the next composition, the load state and a file the page
 * handed over; the screen's effect resets them when it leaves (TempFileCleaner).
 */
class ElkViewModel(
    val sessionManager: SessionManager,
    val authRepository: AuthRepository,
) : ViewModel() {

    /** The page's load state. */
    @JvmField
    val state = MutableStateFlow(LoadState.DEFAULT)

    /** A file the page handed over; deleted when the process ends. */
    @JvmField
    var file: File? = null

    /** True once the saved page state has been restored into the current web view. */
    @JvmField
    var isLoadedChild = false

    /** True while a load of the url is under way. */
    @JvmField
    var isLoading = false

    /** The web view's state saved when the screen left, restored instead of loading again. */
    var savedState: Bundle? = null

    /** Saves the page state of [webView] so that the next composition restores it. */
    fun saveState(webView: WebView?) {
        // With no view there is nothing to save, so the earlier saved state and flags stay as they
        // are.
        webView ?: return
        savedState = Bundle().also { webView.saveState(it) }
        // Cleared so that the next composition's web view gets this state restored once.
        isLoadedChild = false
    }

    /**
     * Called on each update of the web view: a requested reload drops the saved state first; then
     * the saved page state is restored once, or, without one, the current url is loaded once.
     */
    fun onWebViewUpdate(view: WebView, currentUrl: MutableState<String>, reloadRequested: MutableState<Boolean>) {
        // The reload runs before the branch below, so savedState is already null and this same
        // update loads the url afresh.
        if (reloadRequested.value) {
            reloadRequested.value = false
            reload()
        }
        val saved = savedState
        if (saved != null) {
            // Restored only once per saved state, or every later update of the same view would
            // reset the page.
            if (!isLoadedChild) {
                view.restoreState(saved)
                isLoadedChild = true
            }
        } else if (!isLoading) {
            // Set before loadUrl so later updates skip loading again; only reload clears it.
            isLoading = true
            state.value = LoadState.LOADING
            view.loadUrl(currentUrl.value)
        }
    }

    /** Drops the saved page state and the load flags, so the next update loads the url afresh. */
    fun reload() {
        savedState = null
        isLoadedChild = false
        isLoading = false
        state.value = LoadState.DEFAULT
    }
}
