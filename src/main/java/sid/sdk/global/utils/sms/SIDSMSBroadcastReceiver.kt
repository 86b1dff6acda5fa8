package sid.sdk.global.utils.sms

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import app.di.SmsCodeExtractor
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

/**
 * Receives the SMS Retriever broadcast; when an SMS arrived, its text goes to [SmsCodeExtractor],
 * which passes the code in it on. A timeout or any other status is ignored.
 */
class SIDSMSBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // Other actions can reach this receiver, and only the retrieval broadcast carries a
        // status.
        if (intent?.action != SmsRetriever.SMS_RETRIEVED_ACTION) return
        val extras = intent.extras ?: return
        // The status is read untyped, so a missing value or one of another type ends here instead
        // of throwing.
        @Suppress("DEPRECATION")
        val status = extras.get(SmsRetriever.EXTRA_STATUS) as? Status ?: return
        if (status.statusCode != CommonStatusCodes.SUCCESS) return
        // The broadcast intent itself carries the message, so it is wrapped as an OK activity
        // result for the extractor.
        SmsCodeExtractor(ActivityResult(Activity.RESULT_OK, intent))
    }
}
