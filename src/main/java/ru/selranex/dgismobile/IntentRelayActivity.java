/*
 * Passes the intent that launched this activity to NotificationReceiver on every resume and logs
 * whether it was handled. It then finishes at once, so the activity never stays open.
 */
package ru.selranex.dgismobile;

import android.app.Activity;
import android.content.Intent;

import ru.selranex.logging.Log;

public class IntentRelayActivity extends Activity {
  private static final String TAG = "Grym/IntentRelay";

  @Override protected void onResume() {
    Log.i(TAG, "onResume");

    super.onResume();
    Intent intent = getIntent();

    if (intent != null) {
      Log.i(TAG, "onResume: processing the intent");
      if (NotificationReceiver.processIntent(this, intent, true))
        Log.i(TAG, "onResume: the intent was handled by NotificationReceiver.");
      else
        Log.e(TAG, "onResume: the intent was not handled by NotificationReceiver!");
    } else
      Log.w(TAG, "onResume: null intent");

    // Runs on every resume, whether the intent was null, handled or not.
    finish();
  }
}
