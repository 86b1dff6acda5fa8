package ru.selranex.dgismobile;

public class NotificationIds {
    /** this is our color */
    public static final int NOTIFICATION_COLOR = 0xffadc454;

    public static final int ID_START_ACTIVITY = 11;

    public static final int ID_CLOSE_NOTIFICATION = 12;

    /**
     * Ids 13 to 16 are fixed and may coexist; new ids must not reuse any value from 11 to 16.
     */
    public static final int ONGOING_NOTIFICATION_ID = 13;
    public static final int DEBUG_NOTIFICATION_ID_APP = 14;
    public static final int DEBUG_NOTIFICATION_ID_SERVICE = 15;
    public static final int ID_PUSH_NOTIFICATION = 16;

    // note to developers:
    // new notifications must have ids
    // bigger than 16
    // and unique among all applications

    public static final int NOTIFICATION_ID_BASE = 17;
    /**
     * Region-ready ids start at 20, so NOTIFICATION_ID_BASE + 3 or more collides with them; keep
     * the base offsets below 3.
     */
    public static final int NOTIFICATION_ID_REGION_READY_BASE = 20;
}
