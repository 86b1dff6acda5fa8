/*
 * Pulls a numeric code out of an SMS Retriever activity result and passes it to
 * AppGlobals.handler.
 */
package app.di

import androidx.activity.result.ActivityResult
import com.google.android.gms.auth.api.phone.SmsRetriever

object SmsCodeExtractor : (ActivityResult?) -> Unit {
    override fun invoke(result: ActivityResult?) {
        val extracted: String? = result?.data?.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
        // The first run of digits in the SMS is taken as the code
        val value: String = if (extracted == null) {
            ""
        } else {
            // For example, the message "Code 4821, valid 5 min" yields "4821". Text with no digits
            // yields an empty string.
            Regex("\\d+")
                .find(extracted, 0)
                ?.groupValues
                ?.firstOrNull()
                .orEmpty()
        }
        // A null result, a missing extra or a message without digits all produce an empty value,
        // which never reaches the handler.
        if (value.isNotBlank()) {
            AppGlobals.handler(value)
        }
    }
}
