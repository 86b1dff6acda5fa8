/*
 * Produces and saves video thumbnails. On Android Q and later, getVideoThumbnail first asks the
 * content resolver for a thumbnail sized from the video's own dimensions. If that yields nothing
 * or throws, it falls back to grabbing a frame with MediaMetadataRetriever through a file
 * descriptor, and it returns null if both fail. saveVideoThumbnailToFile then writes the bitmap as
 * JPEG.
 */
package ru.selranex.backgroundphotoupload.data.utils

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.util.Size
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import ru.selranex.logging.Log

private const val TAG = "Grym/MediaUpload/VideoUtils"

internal fun getVideoThumbnail(context: Context, videoUri: Uri): Bitmap? {
    var thumbnail: Bitmap? = null

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        try {
            val contentResolver = context.contentResolver

            val mediaMetadataRetriever = MediaMetadataRetriever()
            mediaMetadataRetriever.setDataSource(context, videoUri)
            // Width and height come back as strings or null. A null in either one leads to the
            // throw below and then to the fallback path.
            val width = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toInt()
            val height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toInt()
            mediaMetadataRetriever.release()

            Log.i(TAG, "Video size: ${width}x${height}")

            if (width != null && height != null) {
                val aspectRatio = width.toFloat() / height
                val maxSize = Size(2048, 2048) // Максимальный размер миниатюры

                val targetWidth: Int
                val targetHeight: Int

                // Keeps the aspect ratio while capping the longer side at 2048. A 3840x2160 video
                // gives a ratio of about 1.78, so width 2048 and height 1152. A 1080x1920 video
                // gives a ratio of 0.5625, so height 1920 and width 1080. Square videos take the
                // else branch.
                if (aspectRatio > 1) {
                    // Широкий формат
                    targetWidth = Math.min(width, maxSize.width)
                    targetHeight = (targetWidth / aspectRatio).toInt()
                } else {
                    // Высокий или квадратный формат
                    targetHeight = Math.min(height, maxSize.height)
                    targetWidth = (targetHeight * aspectRatio).toInt()
                }

                val requestedSize = Size(targetWidth, targetHeight)
                Log.i(TAG, "requested size: ${width}x${height}")
                thumbnail = contentResolver.loadThumbnail(videoUri, requestedSize, null)
            } else {
                throw IllegalStateException("Failed to retrieve video dimensions")
            }
        } catch (e: Exception) {
            Log.i(TAG, "Can't get thumbnail ${e.message}, try old api")
        }
    }

    if (thumbnail == null) {
        val contentResolver = context.contentResolver

        val mediaMetadataRetriever = MediaMetadataRetriever()
        try {
            val parcelFileDescriptor = contentResolver.openFileDescriptor(videoUri, "r")

            parcelFileDescriptor?.let {
                // Устанавливаем источник данных для MediaMetadataRetriever
                mediaMetadataRetriever.setDataSource(it.fileDescriptor)

                // Получаем кадр видео
                thumbnail = mediaMetadataRetriever.getFrameAtTime(-1)
                it.close()
            }
        } catch (e: Exception) {
            Log.i(TAG, "Can't get bitmap via old api: ${e.message}")
        } finally {
            // Released in finally, so the retriever is freed whether or not reading succeeded.
            mediaMetadataRetriever.release()
        }
    }
    return thumbnail
}

@Throws(FileNotFoundException::class)
internal fun saveVideoThumbnailToFile(bitmap: Bitmap?, file: File) {
    if (bitmap != null) {
        Log.i(TAG, "thumbnail size: ${bitmap.width}x${bitmap.height}")
        // Quality 100 is the maximum JPEG quality, and use closes the stream even if compression
        // throws. A null bitmap is only logged, and no file is created.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
    } else {
        Log.e(TAG, "Can't save video thumbnail, bitmap is null")
    }
}
