/*
 * Builds a Toast whose view is swapped for an inflated custom layout showing the given text. If
 * inflation or the view lookup fails, the error is logged and the standard Toast is returned
 * instead, so callers still get a Toast they can show.
 */
package ru.selranex.qsdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import ru.selranex.dgismobile.AppResources;
import ru.selranex.logging.Log;

public class LongtextToast {
    private static final String TAG = "Grym/LongtextToast";

    public static Toast makeText(Context context, CharSequence text, int duration) {
        // Created first so that it can be returned as the fallback when anything in the try block
        // throws.
        Toast customToast = Toast.makeText(context, text, duration);
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View toastView = inflater.inflate(AppResources.layout.longtext_toast, null);
            TextView textView = (TextView) toastView.findViewById(AppResources.id.text);
            textView.setText(text);
            customToast.setView(toastView);
        } catch (Throwable ex) {
            Log.e(TAG, "makeText layout inflater exception: ", ex);
        }
        return customToast;
    }
}
