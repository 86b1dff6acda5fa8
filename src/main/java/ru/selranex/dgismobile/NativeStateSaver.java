/*
 * Moves a native state string into and out of an Android Bundle, and uses a cache file when the
 * string is large. Saving puts short strings directly under the state key. Otherwise it writes the
 * text to one fixed cache file and records its character count in the bundle. Loading prefers the
 * inline string, then reads the file, deletes it and checks the count. Save and load both take the
 * file location from largeNativeStateFile, so they reach the same file only when the "--insecure"
 * option has the same setting at both times.
 */
package ru.selranex.dgismobile;

import android.content.Context;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.channels.FileLock;

import ru.selranex.logging.Log;
import ru.selranex.qsdk.GrymTrace;
import ru.selranex.qsdk.V4options;

public class NativeStateSaver {
    private Context mContext = null;
    public static final String NATIVE_INSTANCE_STATE_KEY = "NativeInstanceState";
    public static final String NATIVE_INSTANCE_STATE_FILE_SIZE_KEY = "NativeInstanceStateFileSize";
    public static final String NATIVE_INSTANCE_STATE_SKIP_FILE_SIZE_CHECK_KEY = "NativeInstanceStateFileSize";
    private static final String TAG = "Grym/NativeStateSaver";

    public NativeStateSaver(Context context) {
        mContext = context;
    }
    /**
     * Picks the external cache directory when the "--insecure" option is present and the app's
     * internal cache otherwise. The file name is fixed, so only one large state exists at a time.
     */
    private File largeNativeStateFile() {
        File tempFile =
            V4options.contains(mContext, "--insecure") ? mContext.getExternalCacheDir() :
            mContext.getCacheDir();
        String path = tempFile.getPath() + "/large-native-state.dat";
        return new File(path);
    }
    public String loadNativeStateFromBundle(Bundle savedState) {
        try {
            GrymTrace.beginSection("GrymActivity.loadNativeStateFromBundle");
            String nativeState = savedState.getString(NATIVE_INSTANCE_STATE_KEY);
            // An absent or empty inline string means either that nothing was saved or that the
            // state went to the file; the size entry tells which.
            if (nativeState == null || nativeState.isEmpty()) {
                String result = "";
                final long expectedLength = savedState.getLong(NATIVE_INSTANCE_STATE_FILE_SIZE_KEY, 0);
                final long skipFileSizeCheck = savedState.getLong(NATIVE_INSTANCE_STATE_SKIP_FILE_SIZE_CHECK_KEY, 0);
                // When both values are zero, the save stored the state inline or stored nothing,
                // so an empty string is returned without touching the file.
                if (expectedLength != 0 || skipFileSizeCheck != 0) {
                    File large_file = largeNativeStateFile();
                    if (large_file.exists() && large_file.length() != 0) {
                        FileInputStream fis = new FileInputStream(large_file);
                        // A shared lock over the whole file is taken without blocking; it is held
                        // while reading and released in the finally block.
                        FileLock lock = fis.getChannel().tryLock(0, Long.MAX_VALUE, true);
                        InputStreamReader isr = new InputStreamReader(fis);
                        BufferedReader bufferedReader = new BufferedReader(isr);
                        StringBuilder sb = new StringBuilder();
                        try {
                            char[] buf = new char[8192];
                            int count;
                            while ((count = bufferedReader.read(buf)) != -1) {
                                // Reads raw characters, so line terminators are kept and the
                                // length matches the written length.
                                sb.append(buf, 0, count);
                            }
                            result = sb.toString();
                        } finally {
                            lock.release();
                            bufferedReader.close();
                            fis.close();
                            // Deleting the file after reading makes it one-shot: a second load
                            // with the same bundle finds no file and returns an empty string.
                            large_file.delete();
                        }
                        // Example: a 150000-character save records 150000. If the file reads back
                        // as 120000 characters, this throws and the caller gets an empty string
                        // from the catch below.
                        if (result.length() == expectedLength || skipFileSizeCheck != 0) {
                            return result;
                        } else {
                            throw new Exception(
                                "Invalid state size, expected="
                                + expectedLength
                                + ", read="
                                + (result.length())
                            );
                        }
                    } else {
                        Log.w(TAG, "loadNativeStateFromBundle: file does not exist or empty.");
                        return result;
                    }
                } else {
                    return result;
                }
            } else {
                return nativeState;
            }
        } catch (Throwable t) {
            Log.e(TAG, "loadNativeStateFromBundle exception: ", t);
            return "";
        } finally {
            GrymTrace.endSection();
        }
    }
    public void saveNativeStateToBundle(Bundle savedState, String nativeState, final Boolean outputToFile) {
        try {
            GrymTrace.beginSection("saveNativeStateToBundle");
            // A file left by an earlier save is removed first, so a stale file cannot be read back
            // after an inline save.
            File large_file = largeNativeStateFile();
            if (large_file.exists()) {
                large_file.delete();
            }
            // Example: a 99999-character string goes inline unless outputToFile is true; a string
            // of 100000 characters or more always goes to the file.
            if (nativeState != null && (nativeState.length() >= 100000 || outputToFile)) {
                // The bundle is first marked empty with size zero, so if the write below fails,
                // the load side treats it as no saved state.
                savedState.putString(NATIVE_INSTANCE_STATE_KEY, "");
                savedState.putLong(NATIVE_INSTANCE_STATE_FILE_SIZE_KEY, 0);
                FileWriter writer = new FileWriter(large_file);
                try {
                    writer.write(nativeState);
                    Log.w(TAG, "written to file");
                } finally {
                    writer.close();
                }
                // The size is recorded only after the writer closes without error. It counts
                // characters, which is how the load side measures the text it reads back.
                savedState.putLong(NATIVE_INSTANCE_STATE_FILE_SIZE_KEY, nativeState.length());
            } else {
                // A null state is stored as an empty string, which the load side treats the same
                // as no state.
                if (nativeState == null) {
                    savedState.putString(NATIVE_INSTANCE_STATE_KEY, "");
                } else {
                    savedState.putString(NATIVE_INSTANCE_STATE_KEY, nativeState);
                }
                savedState.putLong(NATIVE_INSTANCE_STATE_FILE_SIZE_KEY, 0);
            }
        } catch (IOException e) {
            Log.e(TAG, "saveNativeStateToBundle IOException: " + e);
        } catch (Throwable t) {
            Log.e(TAG, "saveNativeStateToBundle exception: ", t);
        } finally {
            GrymTrace.endSection();
        }
    }
}
