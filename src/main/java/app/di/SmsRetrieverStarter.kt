/*
 * Starts the Play services SMS Retriever for the given context. It then registers the single
 * SmsReceiverFactory receiver for the SMS_RETRIEVED broadcast, accepting it only from senders that
 * hold SmsRetriever.SEND_PERMISSION.
 */
package app.di

import android.content.ContextWrapper
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import com.google.android.gms.auth.api.phone.SmsRetriever
import kotlin.Unit
import kotlin.jvm.functions.Function0

/** The one receiver of the process, registered by [SmsRetrieverStarter]. */
private val buildersLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SmsReceiverFactory() }

internal class SmsRetrieverStarter(private val context: ContextWrapper) : Function0<Unit> {
    override fun invoke() {
        SmsRetriever.getClient(context).startSmsRetriever()
        val filter = IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED")
        // RECEIVER_EXPORTED lets the broadcast arrive from Play services in another process, and
        // the null handler makes onReceive run on the main thread.
        ContextCompat.registerReceiver(
            context,
            buildersLazy.value,
            filter,
            SmsRetriever.SEND_PERMISSION,
            null,
            ContextCompat.RECEIVER_EXPORTED
        )
    }
}
