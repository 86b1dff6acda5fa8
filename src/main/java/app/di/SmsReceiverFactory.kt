/*
 * Factory that returns a new SMS broadcast receiver on each call.
 */
package app.di

import sid.sdk.global.utils.sms.SIDSMSBroadcastReceiver

object SmsReceiverFactory : () -> SIDSMSBroadcastReceiver {
    override fun invoke(): SIDSMSBroadcastReceiver = SIDSMSBroadcastReceiver()
}
