/*
 * Keeps photos waiting for background upload in an on-disk pool folder, with one subfolder per
 * object id, and limits the pool's total size by the device's free space. The constructor picks
 * the base directory and makes sure the pool folder exists. Callers can check enoughSpace, then
 * call savePhoto, which writes either the compressed image or a byte copy of the source and then
 * carries selected EXIF tags over. The cleanup methods delete files not in a keep-list,
 * zero-length files and empty subfolders.
 */
package ru.selranex.backgroundphotoupload.data.repository

import android.content.Context
import android.os.StatFs
import androidx.exifinterface.media.ExifInterface
import java.io.File
import ru.selranex.backgroundphotoupload.domain.entity.PreparedPhoto
import ru.selranex.backgroundphotoupload.domain.entity.StoredPhoto
import ru.selranex.backgroundphotoupload.domain.repository.IPhotoPool
import ru.selranex.logging.Log
import ru.selranex.qsdk.V4options

class PhotoPool(private val context: Context) : IPhotoPool {

    companion object {
        const val TAG = "Grym/BgPhotoUpload/Stor"
        const val FOLDER_NAME = "bg_photo_upload_pool"
        const val MIN_POOL_SIZE = 100L * 1024 * 1024 // 100 Mb
        const val MAX_POOL_SIZE = 400L * 1024 * 1024 // 400 Mb
        /**
         * Headroom reserved for one more photo in enoughSpace, so the pool can overshoot its limit
         * by at most one file of this size.
         */
        const val MAX_SCALED_FILE_SIZE = 10 * 1024 * 1024 // 10 Mb
        const val COMPRESS_QUALITY = 95

        /**
         * Shared by the instance methods; a missing file only logs a warning, and the result of
         * delete is not checked, so a failed delete is silent.
         */
        fun removePhoto(file: File) {
            if (!file.exists()) {
                Log.w(TAG, "Trying to delete non-existed file from pool")
                return
            }

            try {
                file.delete()
                Log.d(TAG, "Removed photo from pool ${file.absolutePath}")
            } catch (e: Exception) {
                Log.e(TAG, "Can't remove file ${file.absolutePath}", e)
            }
        }
    }

    /**
     * The external app directory is used only when the "--insecure" option is set and that
     * directory is available; otherwise internal storage is used.
     */
    private val filesDir =
        if (V4options.contains(context, "--insecure") && context.getExternalFilesDir(null) != null) {
            context.getExternalFilesDir(null)!!
        } else {
            context.filesDir
        }

    private val poolFolder = File(filesDir, FOLDER_NAME)

    init {
        // A plain file sitting at the pool path is deleted first so that the directory can be
        // created in its place.
        if (!poolFolder.exists() || !poolFolder.isDirectory) {
            try {
                poolFolder.delete()
                poolFolder.mkdir()
                Log.d(TAG, "Create photo pool: ${poolFolder.absolutePath}")
            } catch (e: Exception) {
                Log.e(TAG, "Can't create photo pool", e)
            }
        }
    }

    private fun currentSize(): Long {
        // Recursive walk, so files in every object subfolder count; directories add nothing.
        return poolFolder.walk().filter { it.isFile }
            .map { it.length() }
            .sum()
    }

    // Pool may take 50 Mb per each Gb of free space, clamped to MAX_POOL_SIZE
    private fun maxSize(): Long {
        // 50 MiB per GiB free, e.g. 4 GiB free gives 4 * 50 = 200, times 1024 * 1024 = 200 MiB.
        val poolSize: Long =
            try {
                val stat = StatFs(filesDir.absolutePath)
                val bytesAvailable = stat.availableBlocksLong * stat.blockSizeLong
                Math.rint((bytesAvailable / 1024.0 / 1024.0 / 1024.0 * 50.0) * 1024 * 1024)
                    .toLong()
            } catch (e: Exception) {
                Log.e(TAG, "Can't get free space", e)
                // A failed free-space query yields 0, so enoughSpace then returns false.
                0L
            }

        return when {
            // Below the minimum the computed size is logged and returned as is, not raised to
            // MIN_POOL_SIZE; 1 GiB free gives 50 MiB.
            poolSize < MIN_POOL_SIZE -> {
                Log.e(
                    TAG,
                    "Free space on device is less than minimum pool size: $poolSize",
                    Exception("Not enough free space on device $poolSize")
                )
                poolSize
            }
            poolSize > MAX_POOL_SIZE -> {
                MAX_POOL_SIZE
            }
            else -> {
                poolSize
            }
        }
    }

    private fun saveExifAttributes(sourcePath: String, targetPath: String) {
        val sourceExif = ExifInterface(sourcePath)
        val targetExif = ExifInterface(targetPath)
        arrayOf(
            "DateTime",
            "DateTimeDigitized",
            "ExposureTime",
            "Flash",
            "FocalLength",
            "GPSAltitude",
            "GPSAltitudeRef",
            "GPSDateStamp",
            "GPSLatitude",
            "GPSLatitudeRef",
            "GPSLongitude",
            "GPSLongitudeRef",
            "GPSProcessingMethod",
            "GPSTimeStamp",
            "Make",
            "Model",
            "Orientation",
            "SubSecTime",
            "WhiteBalance"
        ).forEach { tag ->
            sourceExif.getAttribute(tag)?.let {
                targetExif.setAttribute(tag, it)
            }
        }
        try {
            targetExif.saveAttributes()
        } catch (e: Exception) {
            Log.e(TAG, "Can't save exif attributes for file: $sourcePath", e)
        }
    }

    override fun enoughSpace(): Boolean {
        val curSize = currentSize()
        val maxSize = maxSize()
        // E.g. 190 MiB used with a 200 MiB limit gives 190 + 10 <= 200, which is true; 191 MiB
        // used gives false.
        return (curSize + MAX_SCALED_FILE_SIZE <= maxSize)
    }

    override fun removeAllFilesExcept(exceptedFilePaths: List<String>) {
        poolFolder.walk().filter { it.isFile }.forEach { file ->
            if (!exceptedFilePaths.contains(file.absolutePath)) {
                removePhoto(file)
            }
        }
    }

    override fun removeEmptyFilesAndFolders() {
        // walk visits a folder before its children, so a folder whose only files are deleted here
        // still has entries when checked and is removed on a later call.
        poolFolder.walk()
            .filter {
                it.isFile || it.isDirectory && it.absolutePath != poolFolder.absolutePath
            }
            .forEach {
                try {
                    if (it.isFile && it.length() == 0L) {
                        it.delete()
                        Log.w(TAG, "Removed empty file from pool ${it.absolutePath}")
                    } else if (it.isDirectory && it.walk().filter { f -> f.absolutePath != it.absolutePath }.count() == 0) {
                        it.delete()
                        Log.i(TAG, "Removed empty folder from pool ${it.absolutePath}")
                    }
                } catch (ex: Exception) {
                    Log.e(TAG, "Can't remove empty file or folder ${it.absolutePath}", ex)
                }
            }
    }

    override fun removePhoto(storedFilePath: String) {
        removePhoto(File(storedFilePath))
    }

    override fun savePhoto(photo: PreparedPhoto): StoredPhoto? {
        val photoFolder = File(poolFolder, photo.objectId)
        // As with the pool folder, a file with the object id's name is replaced by a directory.
        if (!photoFolder.exists() || !photoFolder.isDirectory) {
            try {
                photoFolder.delete()
                photoFolder.mkdir()
            } catch (e: Exception) {
                Log.e(TAG, "Can't create pool directory", e)
                return null
            }
        }
        val photoFile =
            if (V4options.contains(context, "--insecure")) {
                // With the source file name, a second save of the same name into this folder makes
                // copyTo throw, because overwrite is false, so null is returned; the compress
                // branch overwrites instead.
                File(photoFolder, File(photo.sourceFilePath).name)
            } else {
                File(photoFolder, photo.uuid)
            }
        return try {
            if (photo.scaled) {
                val stream = photoFile.outputStream()
                photo.image.compress(photo.compressFormat, COMPRESS_QUALITY, stream)
                stream.flush()
                stream.close()
            } else {
                File(photo.sourceFilePath).copyTo(photoFile, false)
            }
            // Runs after the image is written. An ExifInterface constructor error makes the save
            // return null, while a failed saveAttributes is only logged.
            saveExifAttributes(photo.sourceFilePath, photoFile.absolutePath)
            StoredPhoto(photo, photoFile.absolutePath)
        } catch (ex: Exception) {
            Log.e(TAG, "Can't save photo to pool", ex)
            null
        }
    }
}
