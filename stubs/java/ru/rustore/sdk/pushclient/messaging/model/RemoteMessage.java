/* Stand-in for the RuStore push client SDK (not served by any registry here): only the members this app calls. */
package ru.rustore.sdk.pushclient.messaging.model;

import java.util.Collections;
import java.util.Map;

/** A received push message: id, time to live, data map and the optional notification part. */
public class RemoteMessage {
    private final String messageId;
    private final int ttl;
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(String messageId, int ttl, Map<String, String> data,
            Notification notification) {
        this.messageId = messageId;
        this.ttl = ttl;
        this.data = data != null ? data : Collections.<String, String>emptyMap();
        this.notification = notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getMessageId() {
        return messageId;
    }

    /** Null for a data-only message. */
    public Notification getNotification() {
        return notification;
    }

    public int getTtl() {
        return ttl;
    }
}
