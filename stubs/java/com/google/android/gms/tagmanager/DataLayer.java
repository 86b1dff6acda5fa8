/* Stand-in for Google Tag Manager v4 (com.google.android.gms:play-services-tagmanager; not served by any registry here): only the members this app calls. */
package com.google.android.gms.tagmanager;

import java.util.HashMap;
import java.util.Map;

/**
 * The data layer: a key/value model that pushes are merged into. Nothing is sent anywhere, and
 * the (empty) default container has no rules that a push could fire.
 */
public class DataLayer {
    private final Map<String, Object> model = new HashMap<>();

    DataLayer() {}

    /** Builds a map from alternating keys and values; the keys must be Strings. */
    public static Map<String, Object> mapOf(Object... objects) {
        if (objects.length % 2 != 0) {
            throw new IllegalArgumentException("odd number of arguments");
        }
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < objects.length; i += 2) {
            if (!(objects[i] instanceof String)) {
                throw new IllegalArgumentException("key is not a string: " + objects[i]);
            }
            map.put((String) objects[i], objects[i + 1]);
        }
        return map;
    }

    /** Pushes the update with its "event" key set to {@code eventName}. */
    public void pushEvent(String eventName, Map<String, Object> update) {
        Map<String, Object> map = new HashMap<>(update);
        map.put("event", eventName);
        push(map);
    }

    /** Merges the update into the model. */
    public synchronized void push(Map<String, Object> update) {
        // Replaces nested maps whole; Tag Manager's data layer merges them key by key.
        model.putAll(update);
    }
}
