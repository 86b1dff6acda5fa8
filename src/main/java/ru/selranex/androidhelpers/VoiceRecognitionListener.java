package ru.selranex.androidhelpers;

import android.content.Intent;
import android.speech.RecognizerIntent;

import java.util.ArrayList;

/**
 * Reads the result of the system speech recognition activity.
 */
public final class VoiceRecognitionListener {
    private static final String TAG = "Grym/VoiceRecognition";

    private VoiceRecognitionListener() {
        // private-constructor to prevent instantiation
    }

    /**
     * @return the best recognized phrase, or null if the result holds none
     */
    public static String getVoiceRecognitionActivityResult(Intent data) {
        // A result that came back without data gives null rather than an exception.
        if (data == null)
            return null;
        ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        if (results == null || results.isEmpty()) {
            Log.i(TAG, "No voice recognition results");
            return null;
        }
        // The recognizer orders its results by confidence, so the first one is the best match.
        return results.get(0);
    }
}
