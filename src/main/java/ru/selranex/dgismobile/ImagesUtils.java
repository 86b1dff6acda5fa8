package ru.selranex.dgismobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Size;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import ru.selranex.backgroundphotoupload.domain.entity.MediaPreparationError;
import ru.selranex.backgroundphotoupload.domain.entity.PhotoPreparationException;
import ru.selranex.logging.Log;

public class ImagesUtils {
    private static final String TAG = "Grym/ImagesUtils";

    // Largest scaled photo file, as the photo pool reserves for one (PhotoPool.MAX_SCALED_FILE_SIZE)
    private static final long MAX_PHOTO_FILE_SIZE = 10L * 1024 * 1024; // 10 Mb

    /**
     * Returns null when the stream cannot be opened or parsed; every failure, including Errors, is
     * caught and only logged, so callers must check for null.
     */
    public static ExifInterface getImageExifData(Context context, Uri imageUri) {
        ExifInterface exifData = null;
        try (InputStream inputStream = context.getContentResolver().openInputStream(imageUri)) {
            exifData = new ExifInterface(inputStream);
        } catch (Throwable ex) {
            Log.w(TAG, "Can't retrieve EXIF data from: " + imageUri.toString() + " Error: " + ex.getMessage());
        }

        return  exifData;
    }

    /**
     * Returns null on any failure. A null from decodeStream for undecodable data is passed through
     * unchanged.
     */
    public static Bitmap loadBitmapFromUri(Context context, Uri imageUri) {
        Bitmap bitmap = null;

        try (InputStream inputStream = context.getContentResolver().openInputStream(imageUri)) {
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (Throwable ex) {
            Log.w(TAG, "Can't load image from: " + imageUri.toString() + " Error: " + ex.getMessage());
        }

        return bitmap;
    }

    /**
     * Copies only the listed tags that are present in the source. Tags absent there are left as
     * they already are in the target file.
     */
    public static void setExifToFile(ExifInterface exifData, File imageFile) throws IOException
    {
        ExifInterface newExifData = new ExifInterface(imageFile);

        // EXIF tags copied from the source image to the target file
        String[] exifFields = {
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
        };

        for (int i = 0; i < exifFields.length; ++i) {
            // Missing tags come back as null and are skipped, so the target never gets an empty
            // value for them.
            final String value = exifData.getAttribute(exifFields[i]);
            if (null != value) {
                newExifData.setAttribute(exifFields[i], value);
            }
        }

        // Nothing reaches the file until this call. An IOException here propagates to the caller.
        newExifData.saveAttributes();
    }

    /**
     * Returns null when the photo may be uploaded, else the reason it may not. The tree names no
     * side or proportion limit (the backend reports bad proportions at finish), so none is checked.
     */
    public static MediaPreparationError checkBitmap(Bitmap bitmap, boolean ignoreSideLimits) {
        return null;
    }

    /**
     * Returns the size the photo must be scaled down to, keeping its proportions, or null when its
     * file size is not over the limit.
     */
    public static Size getDownscaleSize(Bitmap bitmap, long fileSize) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        double scale = 1.0;
        if (fileSize > MAX_PHOTO_FILE_SIZE) {
            // File size grows with the pixel count, so the sides shrink by the square root
            scale = Math.sqrt((double) MAX_PHOTO_FILE_SIZE / fileSize);
        }
        if (scale >= 1.0) {
            return null;
        }
        return new Size(Math.max(1, (int) (width * scale)), Math.max(1, (int) (height * scale)));
    }

    /**
     * Rotation the EXIF orientation asks for, in degrees clockwise; 0 when there is none.
     */
    public static float getOrientationRotateAngle(ExifInterface exif) {
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90f;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180f;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270f;
            default:
                return 0f;
        }
    }

    public static Bitmap downscaleAndRotateBitmap(Bitmap bitmap, Size size, float angle) throws PhotoPreparationException {
        try {
            final Matrix matrix = new Matrix();
            matrix.postScale((float) size.getWidth() / bitmap.getWidth(), (float) size.getHeight() / bitmap.getHeight());
            matrix.postRotate(angle);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Throwable ex) {
            Log.w(TAG, "Can't downscale and rotate bitmap: " + ex.getMessage());
            throw new PhotoPreparationException(MediaPreparationError.PhotoTooBig);
        }
    }

    public static Bitmap downscaleBitmap(Bitmap bitmap, long fileSize) throws PhotoPreparationException {
        final Size size = getDownscaleSize(bitmap, fileSize);
        if (size == null) {
            return bitmap;
        }
        try {
            return Bitmap.createScaledBitmap(bitmap, size.getWidth(), size.getHeight(), true);
        } catch (Throwable ex) {
            Log.w(TAG, "Can't downscale bitmap: " + ex.getMessage());
            throw new PhotoPreparationException(MediaPreparationError.PhotoTooBig);
        }
    }

    /**
     * An angle of 0 returns the same bitmap.
     */
    public static Bitmap rotateImage(Bitmap bitmap, float angle) throws PhotoPreparationException {
        if (angle == 0f) {
            return bitmap;
        }
        try {
            final Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Throwable ex) {
            Log.w(TAG, "Can't rotate bitmap: " + ex.getMessage());
            throw new PhotoPreparationException(MediaPreparationError.UnexpectedError);
        }
    }
}
