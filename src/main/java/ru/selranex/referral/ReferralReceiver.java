/*
 * Handles the install-referrer broadcast: it URL-decodes the referrer extra, splits it into
 * key=value pairs, packs them into a JSON object and hands the serialized JSON to ReferralStorage.
 */
package ru.selranex.referral;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.net.URLDecoder;

import org.json.JSONObject;

import ru.selranex.logging.Log;

public class ReferralReceiver extends BroadcastReceiver {
    private static final String TAG = "Grym/ReferralReceiver";
    private static final String REFERRER_PARAM = "referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.i(TAG, "onReceive");
            // Any other action is ignored; a null action throws here and is only logged by the
            // catch below.
            if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
                String referrerEncoded = intent.getStringExtra(REFERRER_PARAM);
                if (referrerEncoded == null) {
                    Log.w(TAG, "Null referrer extra!");
                    return;
                }
                String referrer = URLDecoder.decode(referrerEncoded, "UTF-8");
                JSONObject json = new JSONObject();

                // Example: "a=1&b&=x" gives {"a":"1","b":""} because the pair with an empty name
                // is dropped. "a=1=2" keeps only "1", and a repeated name keeps its last value.
                for (String param : referrer.split("&")) {
                    String[] keyValueList = param.split("=");
                    String name = keyValueList.length >= 1 ? keyValueList[0] : "";
                    String value = keyValueList.length >= 2 ? keyValueList[1] : "";
                    if (!name.isEmpty()) {
                        json.put(name, value);
                    }
                }

                ReferralStorage.storeReferral(context, json.toString());
            }
        } catch (Throwable th) {
            Log.e(TAG, "onReceive(" + context + ", " + intent + ")", th);
        }
    }
}
