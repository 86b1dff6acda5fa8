package app.di

import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import androidx.lifecycle.viewModelScope

fun LoadUrlViewModel.loadUrl(url: String?) {
    // null, when the viewer leaves, clears the loaded document so that the next url loads.
    if (url == null) {
        viewModelScope.coroutineContext.cancelChildren()
        isLoaded = false
        isLoading = false
        uiState.value = PDFLoadingState.DEFAULT
        return
    }
    // Skips the request when a page is already loaded, a load is running, or the url is blank.
    if (!isLoaded && !isLoading && !url.isNullOrBlank()) {
        // Set before launching so a second call made right away is ignored.
        isLoading = true
        viewModelScope.launch {
            loadPage(url)
        }
    }
}
