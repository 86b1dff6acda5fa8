/*
 * processUri is the single entry point. It first requires a verified marker, then reads the name,
 * data, rc and action query parameters and validates the file name and any JSON payload. It
 * resolves the target directory through getPath and then writes, deletes, opens in an editor or
 * forwards the file. Every outcome, including a caught exception, ends in processUriFinish, which
 * logs the message and shows it as a toast. Non-rc requests use the app's external files
 * directory, and rc requests use a configs directory under the stored downloaded VFS path. All
 * members are static and the class keeps no state between calls.
 */
package ru.selranex.dgismobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.selranex.logging.Log;
import ru.selranex.qsdk.LongtextToast;
import ru.selranex.qsdk.SignatureVerifier;

/**
 * Handles config deeplinks: writes, removes, edits or sends v4.options, ApplicationSettings.json or RC config files,
 * but only if a configuration marker with a valid signature is installed.
 */
public class DeeplinkConfigurer {
    private static final String TAG = "Grym/DeeplinkConfig";

    /**
     * These values are compared against the action query parameter. A missing or empty action is
     * treated the same as write.
     */
    public static final String URI_ACTION_WRITE = "write";
    public static final String URI_ACTION_EDIT = "edit";
    public static final String URI_ACTION_SEND_TO_TESTHELPER = "send_to_testhelper";
    /**
     * sendToTestHelper restricts its intent to this package, so no other app can resolve it.
     */
    public static final String TESTHELPER_PACKAGE_NAME = "ru.dgis.dgistester";

    /**
    * Get user files dir or config dir
    */
    static private String getPath(Activity activity, String fileName, boolean rc) {
        // Returns null only in rc mode, when no VFS path is stored or the stored path is gone. For
        // example, v4.options in non-rc mode gives the external files directory itself, while
        // ApplicationSettings.json gives its userdata child. Directories are created as a side
        // effect, but the result of mkdirs is not read, so callers must still check that the
        // directory exists.
        String path = null;

        if (!rc) {
            path = activity.getExternalFilesDir(null).getPath();

            // ApplicationSettings.json lives in the userdata/ subdirectory
            if (fileName.equals("ApplicationSettings.json")) {
                path = path + "/userdata";
                File dir = new File(path);
                if (!dir.exists()) {
                    Log.i(TAG, "User data directory does not exist, will create it: " + path);
                    dir.mkdirs();
                } else {
                    Log.i(TAG, "User data directory already exists: " + path);
                }
            }
        } else {
            // configs is appended only after the stored base directory has been confirmed to exist
            // on disk.
            path = UpdateService.vfsPath(activity);

            if (path == null || path.isEmpty()) {
                Log.e(TAG, "No stored downloaded VFS path, the app was never run or data cleared?");
                path = null;
            } else {
                File file = new File(path);

                if (!file.exists()) {
                    Log.e(TAG, "Downloaded VFS path stored but does not exist on disk: " + path);
                    path = null;
                } else {
                    path = path + "/configs";
                    File dir = new File(path);
                    if (!dir.exists()) {
                        Log.i(TAG, "Config directory does not exist, will create it: " + path);
                        dir.mkdirs();
                    } else {
                        Log.i(TAG, "Config directory already exists: " + path);
                    }
                }
            }
        }

        return path;
    }

    /**
    * Enabled only if one of the configuration markers has a valid signature
    */
    static private boolean isProcessingEnabled(Context context) {
        // Evaluation stops at the first marker that verifies, so the later markers are checked
        // only if the earlier ones fail.
        return SignatureVerifier.verifyMarker(context, "ru.selranex.dgisconfiguration.deeplinkconfig")
                || SignatureVerifier.verifyMarker(context, "ru.selranex.dgisconfiguration.dgistestdevice")
                || SignatureVerifier.verifyMarker(context, "ru.selranex.dgisconfiguration.bsstestserver");
    }

    static private boolean isValidJSONArray(String data) {
        try {
            // The parsed array is discarded and serves only as a validity test. Any Throwable, not
            // just a JSON error, yields false.
            new JSONArray(data);
            Log.i(TAG, "JSON array check passed");
            return true;
        } catch (Throwable t) {
            Log.w(TAG, "Not a JSON Array: " + t);
        }

        return false;
    }

    static private boolean isValidJSONObject(String data) {
        try {
            // The same parse-and-discard check as isValidJSONArray, here for a JSON object.
            new JSONObject(data);
            Log.i(TAG, "JSON object check passed");
            return true;
        } catch (Throwable t) {
            Log.w(TAG, "Not a JSON Object: " + t);
        }

        return false;
    }

    static private boolean openInEditor(Activity activity, File file) {
        boolean ok = false;

        try {
            // The authority is the package name plus .sharefileprovider and must match a
            // FileProvider declared in the manifest. getUriForFile throws for files outside the
            // provider's configured paths, and that case ends in the catch and returns false.
            Uri uriForFile = FileProvider.getUriForFile(activity,
                    activity.getPackageName() + ".sharefileprovider", file);
            Intent intentEdit = new Intent(Intent.ACTION_EDIT);
            intentEdit.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intentEdit.addCategory(Intent.CATEGORY_DEFAULT);
            // Both grants let the chosen editor read and write the file through the content URI
            // without storage permissions.
            intentEdit.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intentEdit.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intentEdit.setDataAndType(uriForFile, "text/plain");

            // If no app handles ACTION_EDIT for text/plain, this throws, and the method returns
            // false.
            activity.startActivity(intentEdit);

            ok = true;
        } catch (Throwable t) {
            Log.e(TAG, "openInEditor exception: ", t);
        }

        return ok;
    }

    static public void processUri(Activity activity, Uri uri) {
        try {
            Log.i(TAG, "processUri: " + uri.toString());

            // The marker check runs before any parameter is read, so a device without a marker
            // gets only the disabled message.
            if (!isProcessingEnabled(activity)) {
                processUriFinish(activity, false, "Config requests are disabled");
                return;
            }

            String fileName = "";

            Set<String> params = uri.getQueryParameterNames();

            // name is the only required parameter; data, rc and action fall back to defaults.
            if (!params.contains("name")) {
                processUriFinish(activity, false, "URI is invalid");
                return;
            }

            fileName = uri.getQueryParameter("name");

            String data = "";

            if (params.contains("data")) {
                // Missing data stays empty. In write mode, empty data means delete, not "write an
                // empty file".
                data = uri.getQueryParameter("data");
            }

            boolean rc = false;

            if (params.contains("rc")) {
                String value = uri.getQueryParameter("rc");
                // Only the exact strings 1 and yes enable rc mode; for example, rc=true leaves it
                // false.
                if (value.equals("1") || value.equals("yes")) {
                    rc = true;
                }
            }

            String action = "";

            if (params.contains("action")) {
                action = uri.getQueryParameter("action");
            }

            Log.i(TAG, "processUri: name=\"" + fileName + "\", RC=" + rc + ", action=\"" + action + "\", data=\"" + data + "\"");

            // Verify file name
            if (!rc) {
                // Outside rc mode, only these two fixed names are accepted.
                if (!fileName.equals("v4.options") && !fileName.equals("ApplicationSettings.json")) {
                    processUriFinish(activity, false, "Invalid file name: " + fileName);
                    return;
                }
            } else {
                // For RC we can use any name we like...

                if (!fileName.endsWith(".json")) {
                    processUriFinish(activity, false, "Not a .json file: " + fileName);
                    return;
                }

                // Rejecting separators keeps the name a single file directly inside the configs
                // directory.
                if (fileName.contains("/") || fileName.contains("\\")) {
                    processUriFinish(activity, false, "Filename should not contain path separators: " + fileName);
                    return;
                }
            }

            // JSON is checked only when data is present. An rc payload of [1,2] passes through the
            // array check, but the same payload for a non-rc ApplicationSettings.json is rejected
            // because only objects are allowed there. The content of v4.options is never
            // validated.
            if (fileName.endsWith(".json") && !data.isEmpty()) {
                if (rc) {
                    // We allow for both objects and arrays in RC mode
                    if (!isValidJSONArray(data) && !isValidJSONObject(data)) {
                        processUriFinish(activity, false, "Malformed JSON file");
                        return;
                    }
                } else {
                    // We only allow objects for non-RC mode writes
                    if (!isValidJSONObject(data)) {
                        processUriFinish(activity, false, "Malformed JSON file");
                        return;
                    }
                }
            }

            // getPath may already have created the directory here. The checks below cover the
            // cases where that failed or the path is an existing file.
            String path = getPath(activity, fileName, rc);

            Log.i(TAG, "processUri: target directory: " + (path != null ? path : "<null>"));

            if (path == null || path.isEmpty()) {
                processUriFinish(activity, false, "Could not determine output directory, run the app to create all directories");
                return;
            }

            File dir = new File(path);
            if (!dir.exists()) {
                processUriFinish(activity, false, "Target directory does not exist, run the app to create all directories");
                return;
            }

            if (!dir.isDirectory()) {
                processUriFinish(activity, false, "Error: target directory is a file");
                return;
            }

            path = path + "/" + fileName;

            Log.i(TAG, "processUri: full path: " + path);

            File file = new File(path);

            // In write mode, empty data removes the file. A file that already exists and a file
            // that is missing both count as success.
            if (action == null || action.isEmpty() || action.equals(URI_ACTION_WRITE)) {
                if (data.isEmpty()) {
                    // Empty data means the config file should be removed
                    if (file.exists()) {
                        file.delete();
                        processUriFinish(activity, true, "Config file " + fileName + " removed, re-start the app if necessary");
                    } else {
                        processUriFinish(activity, true, "Config file " + fileName + " does not exist, no need to remove");
                    }
                } else {
                    // The file is created if missing and truncated if present, then filled with
                    // the data encoded as UTF-8.
                    FileOutputStream f = new FileOutputStream(file);
                    f.write(data.getBytes(StandardCharsets.UTF_8));
                    f.close();
                    processUriFinish(activity, true, "Config file " + fileName + " written, re-start the app if necessary");
                }
            } else if (action.equals(URI_ACTION_EDIT)) {
                if (!data.isEmpty()) {
                    // Can't write and edit in one request
                    processUriFinish(activity, false, "Cannot write and edit data in one operation");
                    return;
                }

                // Edit needs an existing file, because the editor is handed a content URI for that
                // exact path.
                if (!file.exists()) {
                    processUriFinish(activity, false, "Config file " + fileName + " does not exist");
                    return;
                }

                if (openInEditor(activity, file)) {
                    processUriFinish(activity, true, "Sending " + fileName + " to editor");
                } else {
                    processUriFinish(activity, false, "Sending " + fileName + " to editor failed!");
                }
            } else if (action.equals(URI_ACTION_SEND_TO_TESTHELPER)) {
                if (!data.isEmpty()) {
                    // Can't write and send. You need to first write, then send the rewritten file to Test Helper
                    processUriFinish(activity, false, "Cannot write and send data in one operation");
                    return;
                }

                // Unlike edit, a missing file is not rejected here; sendToTestHelper then sends
                // empty data.
                if (sendToTestHelper(activity, file, rc)) {
                    processUriFinish(activity, true, "Sending " + fileName + " to Test Helper");
                } else {
                    processUriFinish(activity, false, "Sending " + fileName + " to Test Helper failed!");
                }
            } else {
                processUriFinish(activity, false, "Unknown \"action\"");
            }
        } catch (Throwable t) {
            Log.e(TAG, "processUri exception: ", t);
            processUriFinish(activity, false, "Exception (see log for details)!");
        }
    }

    /**
     * Each exit path of processUri ends here. Success is logged at info level and failure at error
     * level, and the same text is shown to the user.
     */
    static private void processUriFinish(Activity activity, boolean success, String message) {
        if (success) {
            Log.i(TAG, "processUri: " + message);
        } else {
            Log.e(TAG, "processUri: " + message);
        }

        LongtextToast.makeText(activity, message, 1).show();
    }

    static private String readTextFile(File file) throws IOException {
        // The buffer is sized from file.length() cast to int, filled by one read call, and decoded
        // as UTF-8.
        byte[] buffer = new byte[(int) file.length()];
        BufferedInputStream f = new BufferedInputStream(new FileInputStream(file));
        f.read(buffer, 0, buffer.length);
        f.close();
        return new String(buffer, StandardCharsets.UTF_8);
    }

    static private boolean sendToTestHelper(Activity activity, File file, boolean rc) {
        boolean ok = false;

        try {
            String data = "";

            if (file.exists()) {
                data = readTextFile(file);
            }

            String fileName = file.getName();

            // Only data is URL-encoded. For example, an rc file containing {"x":1} gives
            // rc=1&data=%7B%22x%22%3A1%7D.
            String url = "dgistesthelper:///readconfig?"
                + "name=" + fileName
                + "&rc=" + (rc ? "1" : "0")
                + "&data=" + URLEncoder.encode(data, StandardCharsets.UTF_8.toString());

            Log.i(TAG, "sendToTestHelper: deeplink=" + url);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage(TESTHELPER_PACKAGE_NAME);
            intent.setData(Uri.parse(url));
            // NEW_TASK starts the helper in its own task, separate from this activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            activity.startActivity(intent);
            ok = true;
        } catch (Throwable t) {
            Log.e(TAG, "sendToTestHelper exception: ", t);
        }

        return ok;
    }
}
