/*
 * Turns a picked file or content Uri into a PreparedMedia record for upload, and can serialize
 * these records to JSON with Gson. It first reads the MIME type and size. For a video it takes a
 * persistable read grant and writes a preview image. For an image it decodes, checks, downscales
 * or rotates the bitmap and writes a JPEG copy that keeps its EXIF. Both kinds of preview land in
 * a "photo" subfolder made by createTemporaryFileForImageRequest, which also starts a background
 * sweep of its own old files. Read and format problems are reported through the record's
 * prepareStatus, not as exceptions.
 */
package ru.selranex.backgroundphotoupload.data.utils

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import ru.selranex.backgroundphotoupload.domain.entity.MediaPreparationError
import ru.selranex.backgroundphotoupload.domain.entity.MediaType
import ru.selranex.backgroundphotoupload.domain.entity.PhotoPreparationException
import ru.selranex.backgroundphotoupload.domain.entity.PreparedMedia
import ru.selranex.backgroundphotoupload.domain.entity.PreparedMediaList
import ru.selranex.dgismobile.ImagesUtils
import ru.selranex.logging.Log
import ru.selranex.qsdk.V4options

object MediaPrepareUtils {

    /**
     * Shared by temp file names and the cleanup sweep, so the sweep only ever deletes files this
     * object created.
     */
    private const val PREFIX = "img_"
    private const val TAG = "Grym/MediaUpload/PhotoUtils"
    private const val COMPRESS_QUALITY = 95
    /**
     * This is 2,592,000,000 ms. The 1000L factor makes the product Long; as an Int it would pass
     * Int.MAX_VALUE.
     */
    private const val MAX_AGE_MS = 30 * 24 * 3600 * 1000L // 30 days is limit for deleting old files

    @JvmStatic
    @Throws(IOException::class)
    fun createTemporaryFileForImageRequest(context: Context): File? {
        // When V4options reports "--insecure" for this context, files go to the external cache;
        // otherwise they go to the app's internal cache.
        val storageDir: File? =
            if (V4options.contains(context, "--insecure")) {
                context.externalCacheDir
            } else {
                context.cacheDir
            }
        // externalCacheDir is null while shared storage is unavailable, so callers must handle a
        // null result.
        if (storageDir == null) {
            Log.e(TAG, "Can't get directory to save temp file")
            return null
        }
        val imageDir = File(storageDir.path + "/photo/")
        // The result of mkdir is ignored: it returns false when the folder already exists, which
        // is the usual case after the first call.
        imageDir.mkdir()
        // The sweep runs on the IO dispatcher in parallel with this call, so the caller is not
        // blocked; the file created below is new and is never old enough to match.
        deleteOldFilesInBackground(imageDir, PREFIX, MAX_AGE_MS)
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        // createTempFile adds its own unique part between the timestamped prefix and ".jpg", so
        // two calls in the same second still get different files.
        return File.createTempFile(
            "$PREFIX${timeStamp}_", /* префикс */
            ".jpg", /* формат */
            imageDir /* директория */
        )
    }

    @JvmStatic
    private fun deleteOldFiles(storageDir: File, prefix: String, maxAgeMs: Long) {
        try {
            Log.d(TAG, "deleteOldFiles: sweeping $storageDir for $prefix")
            // A file matches once its last-modified time is at least maxAgeMs in the past.
            val threshold = Date().time - maxAgeMs
            // If listFiles returns null (for example, the folder is missing), the !! throws; the
            // catch below logs it and the sweep ends.
            for (file in storageDir.listFiles()!!) {
                if (file.name.startsWith(prefix) && (file.lastModified() <= threshold)) {
                    Log.d(TAG, "deleteOldFiles: removing: ${file.name}")
                    file.delete()
                }
            }
        } catch (e: Throwable) {
            Log.e(TAG, "deleteOldFiles: exception: ", e)
        }
    }

    @JvmStatic
    private fun deleteOldFilesInBackground(storageDir: File, prefix: String, maxAgeMs: Long) {
        // Each call launches a fresh scope that is not tied to any lifecycle, so the sweep
        // finishes on its own even if the caller goes away.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                deleteOldFiles(storageDir, prefix, maxAgeMs)
            } catch (e: IOException) {
                Log.w(TAG, "Can't delete file ${e.message}")
            }
        }
    }

    /**
     * Returns "" both when the stream cannot be opened and when reading fails, so an empty md5 in
     * a record means no hash.
     */
    private fun getMd5Hash(context: Context, uri: Uri): String {
        return try {
            context.contentResolver.openInputStream(uri)?.use { inputStream ->
                HashUtils.getMD5FromStream(inputStream)
            } ?: ""
        } catch (e: Throwable) {
            Log.e(TAG, "Can't calc md5 for uri ${e.message}")
            ""
        }
    }

    private fun getMediaMimeType(context: Context, pathUri: Uri): String? {
        var mimeType: String? = null
        Log.d(TAG, "getMediaMimeType")
        try {
            Log.d(TAG, "try get type by ContentResolver")
            // The ContentResolver is asked first because content Uris often have no file
            // extension.
            mimeType = context.contentResolver.getType(pathUri)
            if (mimeType == null) {
                Log.d(TAG, "try get type by file extension")
                // If MimeTypeMap finds no extension (it returns "" for paths with characters it
                // rejects), the text after the last '.' is used instead.
                val fileExtension: String? = pathUri.path?.let { path ->
                    MimeTypeMap.getFileExtensionFromUrl(path)!!.takeIf { it.isNotEmpty() }
                        ?: path.substringAfterLast('.', "")
                }
                if (fileExtension != null) {
                    val mime = MimeTypeMap.getSingleton()
                    // Lowercasing lets "photo.JPG" resolve as "jpg" to image/jpeg.
                    mimeType = mime.getMimeTypeFromExtension(fileExtension.lowercase())
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Can`t get media mime type, error: ${e.message}")
        }
        return mimeType
    }

    @JvmStatic
    fun serializeMediaList(mediaList: PreparedMediaList): String {
        return Gson().toJson(mediaList)
    }

    @JvmStatic
    fun serializeSingleMedia(media: PreparedMedia): String {
        // The single item is wrapped in a one-element list, so its JSON has the same shape as
        // serializeMediaList output.
        val mediaList = PreparedMediaList(listOf(media))
        return Gson().toJson(mediaList)
    }

    @JvmStatic
    fun uriToPreparedMedia(
        context: Context,
        uri: Uri,
        options: MediaPrepareOptions? = null,
    ): PreparedMedia {
        Log.d(TAG, "uriToPreparedMedia")
        val mediaMimeType: String? = getMediaMimeType(context, uri)
        Log.d(TAG, "media mimeType: $mediaMimeType")
        val fileSize: Long = getMediaSize(context, uri)
        Log.d(TAG, "media fileSize: $fileSize")
        // A null MIME type matches neither branch and reaches the InvalidFileFormat result at the
        // end.
        if (mediaMimeType?.startsWith("video") == true) {
            try {
                Log.d(TAG, "takePersistable...")
                // Failure is only logged; the check on the next line records whether a grant is
                // actually held.
                context.contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } catch (e: Throwable) {
                Log.i(TAG, "Failed to obtain persistable permission: $uri, ${e.message}")
            }
            val isUriPersistable: Boolean = context.contentResolver.persistedUriPermissions.map { it.uri }.contains(uri)
            Log.d(TAG, "uri is persistable: $isUriPersistable")
            Log.d(TAG, "got video, try to obtain and save thumbnail for $uri")
            // When no temp folder is available, this branch falls through to the final
            // InvalidFileFormat result, even for a valid video.
            val file: File? = createTemporaryFileForImageRequest(context)
            if (file != null) {
                val thumbnail: Bitmap? = getVideoThumbnail(context, uri)
                saveVideoThumbnailToFile(thumbnail, file)

                val previewUri = "file://${file.path}"
                return PreparedMedia(
                    type = MediaType.Video,
                    previewPath = previewUri,
                    uri = uri.toString(),
                    width = thumbnail?.width ?: 0,
                    height = thumbnail?.height ?: 0,
                    prepareStatus = VideoUtils.checkVideo(context, uri, fileSize),
                    persistable = isUriPersistable,
                    originalUri = uri.toString(),
                    size = fileSize,
                    md5 = getMd5Hash(context, uri),
                )
            }
        } else if (mediaMimeType?.startsWith("image") == true) {
            Log.d(TAG, "got photo: $uri")
            val loadedBitmap = ImagesUtils.loadBitmapFromUri(context, uri)
            // An unreadable image returns at once with ReadFileError and empty fields, and no temp
            // file is created.
            if (loadedBitmap == null) {
                return PreparedMedia(
                    type = MediaType.Photo,
                    previewPath = "",
                    uri = uri.toString(),
                    width = 0,
                    height = 0,
                    prepareStatus = MediaPreparationError.ReadFileError,
                    persistable = false,
                    originalUri = "",
                    size = 0,
                    md5 = "",
                )
            }

            var bitmap: Bitmap = loadedBitmap

            Log.i(TAG, "photo width: ${bitmap.width}, height: ${bitmap.height}")
            val ignoreSideLimits: Boolean = options?.ignoreSideLimits ?: false
            // This status comes from ImagesUtils.checkBitmap and is kept unless the downscale step
            // below throws and replaces it.
            var preparationError = ImagesUtils.checkBitmap(bitmap, ignoreSideLimits)

            // try to rotate the image, if possible
            var exif: ExifInterface? = ImagesUtils.getImageExifData(context, uri)
            // With no EXIF data, the angle is 0.
            val orientationAngle: Float = exif?.let { ImagesUtils.getOrientationRotateAngle(it) } ?: 0f
            try {
                val downscaleSize = ImagesUtils.getDownscaleSize(bitmap, fileSize)
                // The branch is picked by whether a downscale size exists and whether the angle is
                // above 0. If the call throws, bitmap keeps its decoded value.
                bitmap = when {
                    downscaleSize != null && orientationAngle > 0 ->
                        ImagesUtils.downscaleAndRotateBitmap(bitmap, downscaleSize, orientationAngle)
                    downscaleSize != null -> ImagesUtils.downscaleBitmap(bitmap, fileSize)
                    else -> ImagesUtils.rotateImage(bitmap, orientationAngle)
                }
            } catch (ex: PhotoPreparationException) {
                Log.w(TAG, "Can't downscale bitmap")
                preparationError = ex.error
            }

            val file: File? = createTemporaryFileForImageRequest(context)
            if (file != null) {
                // The stream is closed before EXIF is written to the file.
                FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, it) }
                if (exif != null) {
                    // The pixels were turned upright above, so the copy is to say upright.
                    if (orientationAngle > 0) {
                        exif.setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL.toString())
                    }
                    ImagesUtils.setExifToFile(exif, file)
                }

                // ready photo copy to shared folder
                val fileUri = FileProvider.getUriForFile(context, context.packageName + ".sharefileprovider", file)
                val previewUri = "file://${file.path}"
                // Unlike the video record, size and md5 describe the written JPEG copy, read back
                // through the FileProvider Uri, not the source.
                return PreparedMedia(
                    type = MediaType.Photo,
                    previewPath = previewUri,
                    uri = fileUri.toString(),
                    width = bitmap.width,
                    height = bitmap.height,
                    prepareStatus = preparationError,
                    persistable = true,
                    originalUri = uri.toString(),
                    size = file.length(),
                    md5 = getMd5Hash(context, fileUri)
                )
            }
        }

        // This is the fallback for unknown MIME types and for the case where no temp folder could
        // be made for either kind of media.
        return PreparedMedia(
            type = MediaType.Photo,
            previewPath = "unsupported",
            uri = "unsupported",
            width = 0,
            height = 0,
            prepareStatus = MediaPreparationError.InvalidFileFormat,
            persistable = false,
            originalUri = "unsupported",
            size = 0,
            md5 = "",
        )
    }

    fun deleteImageFile(path: String) {
        try {
            // The prefix is stripped so that previewPath values can be passed directly.
            val file = File(path.removePrefix("file://"))
            file.delete()
        } catch (e: Exception) {
            Log.w(TAG, "Can't delete old image preview: ${e.message}")
        }
    }

    fun getMediaSize(context: Context, uri: Uri): Long {
        Log.d(TAG, "getMediaSize")
        try {
            // For a file Uri, File.length gives the size; it returns 0 for a missing file, not -1.
            val isFileScheme: Boolean = uri.scheme == "file"
            val path: String? = uri.path
            if (isFileScheme && path != null && path.isNotEmpty()) {
                return File(path).length()
            } else {
                // A null cursor returns -1 at once and skips the descriptor method below.
                val cursor: Cursor = context.contentResolver.query(uri, null, null, null, null) ?: return -1L
                cursor.use { c ->
                    c.moveToFirst()
                    val sizeIndex = c.getColumnIndex(OpenableColumns.SIZE)
                    // A null SIZE column gives -1 without trying the descriptor. A missing column,
                    // an empty cursor or a non-numeric value throws instead, and that falls
                    // through to the descriptor.
                    return if (!c.isNull(sizeIndex)) {
                        c.getString(sizeIndex).toLong()
                    } else {
                        -1L
                    }
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Can't get media size: ${e.message}, try another method")
        }
        try {
            val descriptor: ParcelFileDescriptor = context.contentResolver.openFileDescriptor(uri, "r") ?: return -1L
            descriptor.use {
                // statSize is -1 when the descriptor is not a regular file.
                return it.statSize
            }
        } catch (e: Exception) {
            Log.w(TAG, "Can't get media size, second method failed ${e.message}")
        }
        // -1 means the size is unknown after both methods.
        return -1
    }

}
