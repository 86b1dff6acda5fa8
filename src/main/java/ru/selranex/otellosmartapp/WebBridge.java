/*
 * Connects a page in a WebView with Android features through JSON messages. The page calls
 * postMessage, and handleMessage dispatches by type to init, share, fileShare or signIn. Replies
 * go back through postWebMessage with the same type and id, so the page can match them to its
 * requests. fileShare first writes the text into public Downloads via saveFileInDownloads, then
 * offers the resulting URI to a share chooser. The theme given at construction is reported on init
 * and pushed again by updateTheme when it changes.
 */
package ru.selranex.otellosmartapp;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebMessage;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebBridge {
  public static final String TAG = "Grym/OtelloWebBridge";

  private final WebView mWebView;
  private final ProgressbarHandler mProgressbarHandler;
  /**
   * Not final: updateTheme replaces it, and init reports whatever value is current when the page
   * asks.
   */
  private String mThemeName;

  public WebBridge(final WebView webview, final ProgressbarHandler progressbarHandler, final String themeName) {
    this.mWebView = webview;
    this.mProgressbarHandler = progressbarHandler;
    this.mThemeName = themeName;
  }

  /**
   * The MIME type comes from the name's extension, e.g. "report.pdf" gives "pdf" and then
   * "application/pdf". The read grant lets the app picked in the chooser open the URI. Success is
   * posted as soon as the chooser starts, not when sharing finishes.
   */
  private void fileShare(final String fileData, final String fileName, final String messageId) {
    final String fileExtension = MimeTypeMap.getFileExtensionFromUrl(fileName);
    final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);

    final Uri uri = saveFileInDownloads(fileData, fileName);
    final Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType(mimeType);
    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    mWebView.getContext().startActivity(Intent.createChooser(shareIntent, ""));

    postWebMessage("fileShare", "success", null, messageId);
  }

  /**
   * Returns false for any type other than the four handled ones. A missing payload key makes
   * getString throw JSONException, which postMessage logs before returning false. messageStatus is
   * only logged.
   */
  private boolean handleMessage(final String messageType, final String messageStatus, final JSONObject messagePayload, final String messageId) throws JSONException {
    Log.d(TAG, "handleMessage: type = " + messageType + ", status = " + messageStatus + ", id = " + messageId + ", payload = " + messagePayload);
    switch (messageType) {
      case "init":
        init(messageId);
        return true;
      case "fileShare":
        final String fileData = messagePayload.getString("data");
        final String fileName = messagePayload.getString("fileName");
        fileShare(fileData, fileName, messageId);
        return true;
      case "share":
        final String shareMessage = messagePayload.getString("message");
        share(shareMessage, messageId);
        return true;
      case "signIn":
        final String redirectUri = messagePayload.getString("redirectUri");
        signIn(redirectUri, messageId);
        return true;
    }

    Log.e(TAG, "Unknown event: " + messageType);
    return false;
  }

  private void init(final String messageId) {
    final String[] availableFeatures = new String[]{"fileShare", "share", "signIn"};

    JSONObject payload = new JSONObject();
    try {
      payload.put("availableFeatures", new JSONArray(availableFeatures));
      payload.put("theme", mThemeName);
      postWebMessage("init", "success", payload, messageId);

      // Hides the host's progress bar 200 ms after the reply is queued; postDelayed runs this on
      // the WebView's UI thread.
      mWebView.postDelayed(() -> mProgressbarHandler.hideProgressbar(), 200);
    } catch (JSONException e) {
      Log.e(TAG, "handleInit error: " + e.toString());
    }
  }

  /**
   * id and payload are added only when non-null, and the __is_native_bridge_message flag marks the
   * object as coming from this bridge.
   */
  private void postWebMessage(final String messageType, final String messageStatus, final JSONObject messagePayload, final String messageId) {
    try {
      final JSONObject value = new JSONObject();
      value.put("type", messageType);
      value.put("status", messageStatus);
      if (messageId != null) {
        value.put("id", messageId);
      }
      if (messagePayload != null) {
        value.put("payload", messagePayload);
      }
      value.put("__is_native_bridge_message", true);

      // Goes through mWebView.post because @JavascriptInterface calls arrive on a background
      // thread, while WebView methods must run on its UI thread.
      mWebView.post(() -> mWebView.postWebMessage(new WebMessage(value.toString()), Uri.EMPTY));
    } catch (JSONException e) {
      Log.e(TAG, "Cannot postWebMessage: " + e.toString());
    }
  }

  /**
   * Returns a URI for the written file, or null when the name escapes Downloads or a step fails. A
   * file with the same name is overwritten. On Android Q and later the URI is a MediaStore
   * Downloads row; earlier it is a FileProvider URI under packageName + ".provider".
   */
  private Uri saveFileInDownloads(final String fileData, final String fileName) {
    final Context context = mWebView.getContext();
    final String authority = context.getPackageName() + ".provider";

    final ContentResolver resolver = context.getContentResolver();
    Uri uri = null;
    final File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    final File targetFile = new File(downloadsDir, fileName);
    // Rejects names such as "../x.txt" before anything is written.
    if (!isInsideDirectory(downloadsDir, targetFile)) {
      Log.e(TAG, "saveFileInDownloads: file name points outside Downloads: " + fileName);
      return null;
    }

    // A file with this name is already in Downloads: overwrite it in place with the new data
    if (targetFile.exists()) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        final String[] projection = new String[]{MediaStore.Downloads._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.MediaColumns.RELATIVE_PATH};
        final String selection = MediaStore.Downloads.DISPLAY_NAME + "=?";
        final String[] selectionArgs = new String[] {
                fileName,
        };
        Cursor cursor;
        try {
          // Takes the first MediaStore row with this display name. A null cursor or an empty
          // result throws, is caught and leaves uri null, so the method returns null.
          cursor = resolver.query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
          cursor.moveToFirst();
          final long fileId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Downloads._ID));
          uri = ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, fileId);
        } catch (Throwable exception) {
          Log.e(TAG, "saveFileInDownloads exception: " + exception);
        }
      } else {
        uri = FileProvider.getUriForFile(context, authority, targetFile);
      }
      if (uri == null) {
        return null;
      }
      // "wt" truncates first, so a shorter new file leaves no tail of the old contents.
      try (OutputStream stream = resolver.openOutputStream(uri, "wt")) {
        stream.write(fileData.getBytes());
        stream.flush();
      } catch (Throwable exception) {
        Log.e(TAG, "saveFileInDownloads exception: " + exception);
        return null;
      }
      return uri;
    }

    final byte[] bytes = fileData.getBytes();
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        final String fileExtension = MimeTypeMap.getFileExtensionFromUrl(fileName);
        final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);

        // insert returns the content URI that the bytes are then streamed into.
        final ContentValues fileData2 = new ContentValues();
        fileData2.put(MediaStore.Downloads.DISPLAY_NAME, fileName);
        fileData2.put(MediaStore.Downloads.MIME_TYPE, mimeType);
        fileData2.put(MediaStore.MediaColumns.SIZE, bytes.length);
        uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, fileData2);
      } else {
        uri = FileProvider.getUriForFile(context, authority, targetFile);
      }
      try (OutputStream stream = resolver.openOutputStream(uri)) {
        stream.write(bytes);
        stream.flush();
      }
      return uri;
    } catch (Throwable exception) {
      Log.e(TAG, "saveFileInDownloads exception: " + exception);
    }
    return null;
  }

  /**
   * Canonical paths resolve ".." and symlinks first. The appended separator stops a sibling such
   * as "Download2/a" from matching "Download". A canonicalisation failure counts as outside.
   */
  private static boolean isInsideDirectory(final File directory, final File file) {
    try {
      final String basePath = directory.getCanonicalPath() + File.separator;
      return file.getCanonicalPath().startsWith(basePath);
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Replies success right away, without waiting for the user's choice.
   */
  private void share(final String text, final String messageId) {
    final Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.putExtra(Intent.EXTRA_TEXT, text);
    mWebView.getContext().startActivity(Intent.createChooser(shareIntent, ""));

    postWebMessage("share", "success", null, messageId);
  }

  /**
   * Runs on a WebView background thread. Malformed JSON, a missing type, status or payload object,
   * or a throwing handler logs and returns false. Without an id an empty string is passed; being
   * non-null, it is still echoed in the reply.
   */
  @JavascriptInterface
  public boolean postMessage(final String message) {
    try {
      final JSONObject object = new JSONObject(message);
      final String messageType = object.getString("type");
      final String messageStatus = object.getString("status");
      final JSONObject messagePayload = object.getJSONObject("payload");
      final String messageId = object.has("id") ? object.getString("id") : new String();

      boolean isKnownEvent = handleMessage(messageType, messageStatus, messagePayload, messageId);
      if (!isKnownEvent) {
        Log.e(TAG, "Unknown message of type " + messageType + ": " + message);
      }
      return isKnownEvent;
    } catch (JSONException e) {
      Log.e(TAG, "Cannot handle message from bridge: " + e.toString());
    }
    return false;
  }

  /**
   * Sends a themeUpdate request with no id only on an actual change, so repeating the same theme
   * sends nothing.
   */
  public void updateTheme(final String themeName) {
    if (!Objects.equals(mThemeName, themeName)) {
      mThemeName = themeName;
      final JSONObject payload = new JSONObject();
      try {
        payload.put("theme", mThemeName);
        postWebMessage("themeUpdate", "request", payload, null);
      } catch (JSONException e) {
        Log.e(TAG, "updateTheme error: " + e.toString());
      }
    }
  }

  public void signIn(final String redirectUri, final String messageId) {

  }

  /**
   * init calls this after replying, to remove the host's loading indicator.
   */
  public interface ProgressbarHandler {
    void hideProgressbar();
  }
}
