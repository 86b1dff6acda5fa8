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
        // The loading links of the RAM storage are taken in through updateLink.
        viewModelScope.launch { StateFlowCollector(this@TokenViewModel)(this) }
    }
}
