/*
 * Validates a picked video before upload. The file size must fall between 100 KiB and 1 GiB. Only
 * then is the duration read from metadata, and it must lie between 3.5 and 60.99 seconds. A null
 * result means the video passed; otherwise the returned MediaPreparationError names the first
 * failed check.
 */
package ru.selranex.backgroundphotoupload.data.utils

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import java.io.IOException
import ru.selranex.backgroundphotoupload.domain.entity.MediaPreparationError
import ru.selranex.logging.Log

object VideoUtils {
    private const val TAG = "Grym/VideoUtils"

    private const val MAX_VIDEO_FILE_SIZE = 1 * 1024 * 1024 * 1024
    private const val MIN_VIDEO_FILE_SIZE = 100 * 1024
    private const val MIN_VIDEO_LENGTH_MS = 3500.0 // в мс
    private const val MAX_VIDEO_LENGTH_MS = 60990  // в мс

    @Throws(IOException::class)
    private fun getVideoLengthMS(context: Context, uri: Uri): Long {
        val retriever = MediaMetadataRetriever()
        retriever.setDataSource(context, uri)
        val durationString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        retriever.release() // Освобождаем ресурсы, связанные с MediaMetadataRetriever

        // A missing duration yields -1, which checkVideo reports as VideoLengthTooSmall. A
        // non-numeric string throws NumberFormatException instead.
        return if (durationString != null) {
            durationString.toLong()
        } else {
            Log.w(TAG, "Can't get video length")
            -1 // В случае неудачной операции возвращаем -1, чтобы указать на ошибку
        }
    }

    @Throws(IOException::class)
    fun checkVideo(context: Context, uri: Uri, size: Long): MediaPreparationError? {
        // Size checks come first, so metadata is never opened for files rejected by size. For
        // example, a 50 KiB file returns FileSizeTooSmall without touching the uri.
        return when {
            size > MAX_VIDEO_FILE_SIZE -> MediaPreparationError.FileSizeTooBig
            size < MIN_VIDEO_FILE_SIZE -> MediaPreparationError.FileSizeTooSmall
            else -> {
                val videoLengthMs = getVideoLengthMS(context, uri)
                if (videoLengthMs > MAX_VIDEO_LENGTH_MS) {
                    MediaPreparationError.VideoLengthTooBig
                } else if (videoLengthMs < MIN_VIDEO_LENGTH_MS) {
                    MediaPreparationError.VideoLengthTooSmall
                } else {
                    null
                }
            }
        }
    }
}
