package app.di

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadPageCoroutine(
    private val url: String,
    private val pageLoader: ElkViewModel
) {
    /**
     * Suspends the caller until the scan finishes on the IO dispatcher.
     */
    suspend fun run() {
        withContext(Dispatchers.IO) {
            // The second argument is passed as null here.
            PdfScanCoroutine(url, null, pageLoader).run()
        }
    }
}
