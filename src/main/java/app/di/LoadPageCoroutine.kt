/*
 * Runs a PdfScanCoroutine for the URL on the IO dispatcher, suspending the caller until it
 * finishes.
 */
package app.di

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadPageCoroutine(
    private val url: String,
    private val pageLoader: LoadUrlViewModel
) {
    suspend fun run() {
        withContext(Dispatchers.IO) {
            PdfScanCoroutine(pageLoader, url).run()
        }
    }
}
