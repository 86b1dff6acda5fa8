/*
 * Callback type that receives analytics events with their merged JSON properties.
 */
package ru.selranex.statistic;

import org.json.JSONObject;

abstract class AmplitudeEventListener {
    abstract void logEvent(String eventType, JSONObject eventProperties);
}
