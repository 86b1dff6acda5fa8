package ru.selranex.smscoderetriever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.selranex.dgismobile.GrymMobileActivity;
import ru.selranex.logging.Log;

/**
 * Waits (through the Play services SMS Retriever API, up to five minutes) for an SMS addressed to
 * this application, takes the code that the pattern matches out of it and hands it to the activity
 * (GrymMobileActivity.smsRetrieveResult).
 */
public class SmsCodeRetriever {
    private static final String TAG = "Grym/SmsCodeRetriever";

    /**
     * Weak, so a pending wait does not keep the activity alive.
     */
    private final WeakReference<GrymMobileActivity> mActivity;
    private final Pattern mCodePattern;
    /**
     * Non-null exactly while the receiver is registered. stop relies on this to unregister only
     * once.
     */
    private Context mReceiverContext = null;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()))
                return;
            // Each start waits for a single result, so the receiver is removed before the result
            // is handled.
            stop();
            Bundle extras = intent.getExtras();
            // A broadcast without extras or status is only logged.
            Status status = extras != null ? (Status) extras.get(SmsRetriever.EXTRA_STATUS) : null;
            if (status == null) {
                Log.e(TAG, "SMS retriever broadcast without status");
                return;
            }
            switch (status.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    onMessage(extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE));
                    break;
                case CommonStatusCodes.TIMEOUT:
                    Log.i(TAG, "SMS retriever timed out");
                    break;
                default:
                    Log.e(TAG, "SMS retriever failed with status " + status.getStatusCode());
                    break;
            }
        }
    };

    public SmsCodeRetriever(WeakReference<GrymMobileActivity> activity, String codeRegex) {
        mActivity = activity;
        // An invalid regex throws PatternSyntaxException here, at construction.
        mCodePattern = Pattern.compile(codeRegex);
    }

    /**
     * Starts waiting for the SMS; a wait already in progress is replaced.
     */
    public synchronized void start() {
        GrymMobileActivity activity = mActivity != null ? mActivity.get() : null;
        if (activity == null) {
            Log.e(TAG, "start: no activity");
            return;
        }
        // Stopping first keeps a second start from registering the same receiver twice.
        stop();
        try {
            Context context = activity.getApplicationContext();
            // SEND_PERMISSION limits senders to holders of that permission. The receiver is
            // exported because the broadcast comes from another app.
            ContextCompat.registerReceiver(context, mReceiver,
                    new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION),
                    SmsRetriever.SEND_PERMISSION, null, ContextCompat.RECEIVER_EXPORTED);
            // Set only after registration succeeds, so stop never unregisters a receiver that was
            // never registered.
            mReceiverContext = context;
            SmsRetriever.getClient(context).startSmsRetriever()
                    .addOnSuccessListener(unused -> Log.i(TAG, "SMS retriever started"))
                    .addOnFailureListener(e -> {
                        Log.e(TAG, "SMS retriever failed to start: ", e);
                        // Runs on the task's listener thread. stop is synchronized for that.
                        stop();
                    });
        } catch (Throwable e) {
            Log.e(TAG, "start exception: ", e);
            stop();
        }
    }

    private synchronized void stop() {
        if (mReceiverContext == null)
            return;
        try {
            mReceiverContext.unregisterReceiver(mReceiver);
        } catch (Throwable e) {
            Log.e(TAG, "stop exception: ", e);
        }
        mReceiverContext = null;
    }

    private void onMessage(String message) {
        if (message == null) {
            Log.e(TAG, "SMS retrieved without a message");
            return;
        }
        Matcher matcher = mCodePattern.matcher(message);
        // find takes the first match anywhere in the text; e.g. the pattern \d{6} in "Code 123456"
        // gives 123456.
        if (!matcher.find()) {
            Log.i(TAG, "No code in the retrieved SMS");
            return;
        }
        GrymMobileActivity activity = mActivity != null ? mActivity.get() : null;
        if (activity == null) {
            Log.e(TAG, "Code retrieved, but the activity is gone");
            return;
        }
        // group() is the whole match, not a capture group.
        activity.smsRetrieveResult(matcher.group());
    }
}
