package ru.selranex.dgismobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import ru.selranex.logging.Log;

class ImagesUtils {
    private static final String TAG = "Grym/ImagesUtils";

    /**
     * Returns null when the stream cannot be opened or parsed; every failure, including Errors, is
     * caught and only logged, so callers must check for null.
     */
    public static androidx.exifinterface.media.a_2 getImageExifData(Context context, Uri imageUri) {
        androidx.exifinterface.media.a_2 exifData = null;
        try (InputStream inputStream = context.getContentResolver().openInputStream(imageUri)) {
            exifData = new androidx.exifinterface.media.a_2(inputStream);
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
    public static void setExifToFile(androidx.exifinterface.media.a_2 exifData, File imageFile) throws IOException
    {
        androidx.exifinterface.media.a_2 newExifData = new androidx.exifinterface.media.a_2(imageFile);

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
            final String value = exifData.d(exifFields[i]);
            if (null != value) {
                newExifData.U(exifFields[i], value);
            }
        }

        // Nothing reaches the file until this call. An IOException here propagates to the caller.
        newExifData.Q();
    }
}
