package app.di

/**
 * Called by LoadUrlViewModel.loadPdf once the PDF is fully written to its temp file: the download
 * progress is set to complete before the pages are scanned.
 */
class PdfLoadSuccessCallback(
    private val presenter: LoadUrlViewModel,
) : () -> Unit {
    override fun invoke() {
        // Progress reaches 1 here even when the server sent no length and no progress was
        // reported.
        presenter.setProgress(current = 1f)
    }
}
