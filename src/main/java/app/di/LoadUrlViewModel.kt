package app.di

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import androidx.lifecycle.ViewModel
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The view model of the PDF viewer: downloads the document at a url into a temp file
 * (PdfScanCoroutine drives the steps), renders its pages to bitmaps and publishes the progress,
 * the pages and the error flag through [uiState].
 */
class LoadUrlViewModel : ViewModel() {

    /**
     * All changes go through update, which applies them atomically, so concurrent writers do not
     * lose each other's fields.
     */
    val uiState = MutableStateFlow(PDFLoadingState.DEFAULT)

    /** True once a document's pages were shown; loadUrl then does nothing. */
    var isLoaded = false

    /** True from loadUrl until hideLoading. */
    var isLoading = false

    /** The temp file the current document is downloaded into. */
    var file: File? = null
        /**
         * Only prepare sets it, so it always names the last prepared document's file.
         */
        private set

    /**
     * Made on the first download and reused for every later one; it is a plain OkHttpClient with
     * default settings.
     */
    private val client by lazy { OkHttpClient() }

    /** Loads the document at [url]: download, render, publish. */
    suspend fun loadPage(url: String) {
        LoadPageCoroutine(url, this).run()
    }

    /** Starts a new document in [file]: loading from zero, no pages, no error. */
    fun prepare(file: File) {
        this.file = file
        // Clears the earlier document's images and error flag, so old pages never show during the
        // new download.
        uiState.update { it.copy(isLoading = true, isError = false, progress = 0f, images = emptyList()) }
    }

    /**
     * Downloads [url] into [file] on the calling thread, reporting the share read so far through
     * setProgress; then calls [onSuccess], or [onError] with the failure.
     */
    fun loadPdf(url: String, file: File, onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
        val progress = FloatUpdater(this)
        val result = runCatching {
            // execute blocks the calling thread until the server responds; use closes the response
            // on every path.
            client.newCall(Request.Builder().url(url).get().build()).execute().use { response ->
                if (!response.isSuccessful) throw IllegalStateException("HTTP ${response.code} for $url")
                val body = response.body ?: throw IllegalStateException("Empty body for $url")
                // contentLength is -1 when the server sends no length; then no progress is
                // reported here.
                val total = body.contentLength()
                body.byteStream().use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                        var read = 0L
                        while (true) {
                            val count = input.read(buffer)
                            if (count < 0) break
                            output.write(buffer, 0, count)
                            read += count
                            // Worked number: 512 KiB read of a 2 MiB body reports 0.25.
                            if (total > 0) progress(read.toFloat() / total)
                        }
                    }
                }
            }
        }
        // Any failure above, HTTP errors and I/O errors included, reaches onError; onSuccess runs
        // only after the whole body is written.
        result.fold(onSuccess = { onSuccess() }, onFailure = onError)
    }

    /** Renders every page of [file] to a bitmap; an unreadable file gives no pages. */
    fun scanPdf(file: File): List<Bitmap> = runCatching {
        ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { descriptor ->
            PdfRenderer(descriptor).use { renderer ->
                (0 until renderer.pageCount).map { index ->
                    renderer.openPage(index).use { page ->
                        val bitmap = Bitmap.createBitmap(page.width * 2, page.height * 2, Bitmap.Config.ARGB_8888)
                        // A new bitmap starts transparent; the white fill gives areas the PDF
                        // leaves unpainted a white background.
                        bitmap.eraseColor(Color.WHITE)
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                        bitmap
                    }
                }
            }
        }
    }.getOrElse {
        // Any open or render failure gives an empty list, which showResults treats as an error.
        Logger2.logErrorWithCause("LoadUrlViewModel", "PDF could not be rendered", it)
        emptyList()
    }

    fun showLoading() {
        uiState.update { it.copy(isLoading = true) }
    }

    /** Publishes the rendered pages; no pages means the document failed. */
    fun showResults(isEmpty: Boolean, results: List<Bitmap>) {
        // Only a non-empty result marks the document loaded; an empty one lets a later load try
        // again.
        isLoaded = !isEmpty
        uiState.update { it.copy(isError = isEmpty, images = results) }
    }

    fun hideLoading() {
        isLoading = false
        uiState.update { it.copy(isLoading = false) }
    }

    fun setProgress(current: Float) {
        uiState.update { it.copy(progress = current) }
    }
}
