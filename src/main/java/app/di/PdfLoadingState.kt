/*
 * Snapshot of a PDF load; DEFAULT describes a load that has just started: loading, no error, zero
 * progress, an empty PartnerProperty and no images.
 */
package app.di

import android.graphics.Bitmap

data class PDFLoadingState(
    val isLoading: Boolean,
    val isError: Boolean,
    val progress: Float,
    val property: PartnerProperty,
    val images: List<Bitmap>
) {
    companion object {
        // Состояние по умолчанию
        val DEFAULT = PDFLoadingState(
            isLoading = true,
            isError = false,
            progress = 0f,
            property = PartnerProperty(),
            images = emptyList()
        )
    }
}
