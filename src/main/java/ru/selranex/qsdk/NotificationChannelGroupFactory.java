/*
 * Wraps the Android NotificationChannelGroup constructor in a static method, so callers build a
 * group from an id and a display name.
 */
package ru.selranex.qsdk;

import android.app.NotificationChannelGroup;

/**
 * Factory for NotificationChannelGroup instances.
 */
public abstract class NotificationChannelGroupFactory {
    static public NotificationChannelGroup newChannelGroup(String id, CharSequence name) {
        return new NotificationChannelGroup(id, name);
    }
}
