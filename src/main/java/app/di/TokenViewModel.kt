package app.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class TokenViewModel(
    val ramStorage: RamStorage,
    val uiRamStorage: UiRamStorage,
    val appTokenInteractor: AppTokenInteractor,

) : ViewModel() {

    val _token = MutableStateFlow(WebViewSsoState.EMPTY)
    val token = _token

    /** Publishes a new link with its color; LinkStateCollector passes each pair it collects. */
    fun updateLink(link: String, id: Int?) {
        _token.value = WebViewSsoState(link, id)
    }

    /**
     * Collection runs for the ViewModel's lifetime, until viewModelScope is cancelled.
     */
    init {
        viewModelScope.launch {
            uiRamStorage.webViewSsoState.collect { ssoState ->
                when (ssoState) {
                    is WebViewSsoState.Success -> {
                        // Every Success emission saves its token, so repeated emissions save
                        // repeatedly; other states are ignored.
                        appTokenInteractor.saveToken(ssoState.value.appToken)
                    }
                    else -> {}
                }
            }
        }
    }
}
