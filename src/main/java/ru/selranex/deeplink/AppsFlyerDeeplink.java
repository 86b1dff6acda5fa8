/*
 * Registers a deep link listener with the AppsFlyer SDK. Each found link is forwarded into the
 * activity as an ordinary app start intent whose data is the link's URI. Results without a link
 * value, error statuses and exceptions are only logged, so a failed lookup never reaches the
 * activity.
 */
package ru.selranex.deeplink;

import android.content.Intent;
import android.net.Uri;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

import ru.selranex.dgismobile.GrymMobileActivity;
import ru.selranex.logging.Log;

public class AppsFlyerDeeplink {
	private static final String TAG="Grym/AppsFlyerDeeplink";

	public static void subscribe(GrymMobileActivity activity) {
		final GrymMobileActivity grymMobileActivity= activity;
		try {
			AppsFlyerLib.getInstance().subscribeForDeepLink(new DeepLinkListener() {
				@Override
				public void onDeepLinking(DeepLinkResult deepLinkResult) {
					try {
						DeepLinkResult.Status dlStatus = deepLinkResult.getStatus();

						if (dlStatus == DeepLinkResult.Status.FOUND) {
							DeepLink deepLinkObj = deepLinkResult.getDeepLink();
							Log.i(TAG, "[onDeeplinking] Try open deeplink: " + deepLinkObj);
							// The link value becomes the URI handed to processIntent, so without
							// one there is nothing to open.
							if (deepLinkObj != null && deepLinkObj.getDeepLinkValue() != null) {
								Intent intent = GrymMobileActivity.startAppIntent(grymMobileActivity);
								intent.setData(Uri.parse(deepLinkObj.getDeepLinkValue()));
								grymMobileActivity.processIntent(intent);
							} else {
								Log.w(TAG, "[onDeeplinking] DeepLinkValue is null!");
							}
						} else {
							DeepLinkResult.Error dlError = deepLinkResult.getError();
							if (dlError != null) {
								Log.e(TAG, "[onDeeplinking] There was an error getting Deep Link data: " + dlError);
							}
							else {
								Log.e(TAG, "[onDeeplinking] There was an error getting Deep Link data: No error data");
							}
						}
					}
					catch (Throwable e) {
						// Caught here so a failure while handling a link stays inside this
						// callback instead of propagating into the SDK.
						Log.e(TAG, "[onDeeplinking] exception: ", e);
					}
				}
			});
		}
		catch (Throwable e) {
			Log.e(TAG, "[startStatistics] exception on get AppsFlyer instance: ", e);
		}
	}
}
