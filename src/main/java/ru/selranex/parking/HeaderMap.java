package ru.selranex.parking;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the header map of the payment page request from HeaderEntry pairs, as Map.ofEntries of
 * newer Java versions. The map keeps the order of the entries and cannot be changed.
 */
public final class HeaderMap {
    private HeaderMap() {}

    @SafeVarargs
    public static <K, V> Map<K, V> ofEntries(Map.Entry<? extends K, ? extends V>... entries) {
        Map<K, V> map = new LinkedHashMap<>();
        for (Map.Entry<? extends K, ? extends V> entry : entries) {
            // A repeated name overwrites the earlier value but keeps its first position;
            // Map.ofEntries would throw instead.
            map.put(entry.getKey(), entry.getValue());
        }
        // The LinkedHashMap stays local, so the returned view can never change.
        return Collections.unmodifiableMap(map);
    }
}
