/*
 * Downloads a PDF into a new temp file, scans it and hands the results to the view model. The
 * steps run in a fixed order: prepare the file, load it with success and error callbacks, check
 * for cancellation, scan, publish the results, then hide the loading state.
 */
package app.di

import java.io.File
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

/**
 * Загрузка, сканирование и обработка PDF-файла. */
public class PdfScanCoroutine(
    private val presenter: LoadUrlViewModel,
    private val sourceId: String,
) {
    public suspend fun run() {
        // createTempFile adds its own unique part to the name, so calls with the same sourceId
        // still get separate files.
        val pdfTempFile: File =
            File.createTempFile("sid_pdf_temp_file${sourceId.hashCode()}", ".pdf")
        presenter.prepare(pdfTempFile)
        presenter.loadPdf(
            sourceId,
            pdfTempFile,
            PdfLoadSuccessCallback(presenter),
            PdfLoadErrorCallback(presenter)
        )
        // A viewer closed during the download publishes nothing.
        currentCoroutineContext().ensureActive()
        val result = presenter.scanPdf(pdfTempFile)
        // Loading is shown only for a non-empty result. showResults gets true when nothing was
        // found.
        if (result.isNotEmpty()) {
            presenter.showLoading()
        }
        presenter.showResults(result.isEmpty(), results = result)
        presenter.hideLoading()
    }
}
