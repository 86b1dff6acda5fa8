/* Stand-in for the RuStore push client SDK (not served by any registry here): only the members this app calls. */
package ru.rustore.sdk.pushclient.messaging.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;

import ru.rustore.sdk.pushclient.messaging.exception.RuStorePushClientException;
import ru.rustore.sdk.pushclient.messaging.model.RemoteMessage;

/**
 * Base push service. There is no RuStore client on this build, so nothing ever calls these
 * callbacks; the bodies are empty so that subclasses can call super.
 */
public abstract class RuStoreMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onDeletedMessages() {
    }

    public void onError(List<? extends RuStorePushClientException> errors) {
    }
}
