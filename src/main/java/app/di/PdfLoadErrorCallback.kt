package app.di

/**
 * Called by LoadUrlViewModel.loadPdf when the PDF could not be loaded: the presenter shows the
 * empty (error) result and stops the loading indicator.
 */
class PdfLoadErrorCallback(
    private val presenter: LoadUrlViewModel,
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        Logger2.logErrorWithCause("PdfScanCoroutine", "PDF was not loaded", error)
        // The empty result comes first, so isLoaded stays false and the error flag is set before
        // the loading indicator stops.
        presenter.showResults(true, results = emptyList())
        presenter.hideLoading()
    }
}
