/*
 * Process-wide map from a non-empty string key to a bitmap, with no eviction. Null or empty keys
 * are ignored by put and return null from get; a repeated key replaces the earlier bitmap.
 */
package ru.selranex.qsdk;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class BitmapCache
{
    private static Map<String,Bitmap> mData = new HashMap<String,Bitmap>();
    public static Bitmap get(String id)
    {
        if (null != id && !id.isEmpty())
        {
            return mData.get(id);
        }
        return null;
    }

    public static void put(String id, Bitmap bitmap)
    {
        if (null != id && !id.isEmpty())
        {
            mData.put(id, bitmap);
        }
    }
}
