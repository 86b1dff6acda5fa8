package ru.selranex.parking;

import java.util.AbstractMap;
import java.util.Map;

/**
 * One HTTP header for the payment page request: an immutable name/value pair, as Map.entry of
 * newer Java versions.
 */
public final class HeaderEntry {
    private HeaderEntry() {}

    public static <K, V> Map.Entry<K, V> of(K name, V value) {
        // setValue throws on this entry. Null names and values are accepted, unlike Map.entry.
        return new AbstractMap.SimpleImmutableEntry<>(name, value);
    }
}
