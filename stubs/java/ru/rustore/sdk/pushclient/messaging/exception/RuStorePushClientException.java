/* Stand-in for the RuStore push client SDK (not served by any registry here): only the members this app calls. */
package ru.rustore.sdk.pushclient.messaging.exception;

/** An error reported by the push client (only used as a type by this app). */
public class RuStorePushClientException extends RuntimeException {
    public RuStorePushClientException(String message) {
        super(message);
    }
}
