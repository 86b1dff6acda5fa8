/*
 * Holds the constants used when posting Android notifications: fixed integer ids for single
 * notifications, paired BASE and LAST bounds for families whose ids come from a range, channel and
 * group id strings, and tags. The class has no state and no methods, only these values.
 */
package ru.selranex.qsdk;

public class NotificationIds {
	public static final int NOTIFICATION_COLOR = 0xff30b300;

	/**
	 * The fixed single ids 11 through 21 are all distinct and all below 30, where the lowest
	 * ranged block starts, so they can never clash with an id taken from a range.
	 */
	public static final int ONGOING_NOTIFICATION_ID = 13;
	public static final int ONGOING_NOTIFICATION_WEARABLE_ID = 14;

	public static final int ID_CLOSE_NOTIFICATION = 12;
	
	// Диапазоны идентификаторов фоновых нотификаций
	public static final int ID_FRIENDS_NOTIFICATION_BASE = 1000031; // - 11000031
	public static final int ID_FRIENDS_NOTIFICATION_LAST = 11000031;

	public static final int ID_GEOFENCE_NOTIFICATION_BASE = 11000032; // - 21000032
	public static final int ID_GEOFENCE_NOTIFICATION_LAST = 21000032;

	public static final int ID_BUMP_NOTIFICATION_BASE = 21000033; // - 31000033
	public static final int ID_BUMP_NOTIFICATION_LAST = 31000033;

	public static final int ID_MESSENGER_NOTIFICATION_BASE = 31000034; // - 41000034
	public static final int ID_MESSENGER_NOTIFICATION_LAST = 41000034;

	public static final int ID_MEETS_NOTIFICATION_BASE = 41000035; // - 51000035
	public static final int ID_MEETS_NOTIFICATION_LAST = 51000035;

	public static final int ID_TRAVEL_NOTIFICATION_BASE = 51000036; // - 61000036
	public static final int ID_TRAVEL_NOTIFICATION_LAST = 61000036;

	public static final int ID_START_ACTIVITY = 11;

	public static final int ID_UPDATE_NOTIFICATION = 18; /* Push - оповещение об обновлении приложения */

	/**
	 * The region-ready block, 30 through 1000030, is the lowest range and ends one below
	 * ID_FRIENDS_NOTIFICATION_BASE.
	 */
	public static final int NOTIFICATION_ID_REGION_READY_BASE = 30; /*!< Нотификация о готовой загрузке региона */
	public static final int NOTIFICATION_ID_REGION_READY_LAST = 1000030; /*!< Нотификация о готовой загрузке региона */

	/**
	 * Channel, group and tag strings are compared as text by Android, separately from the integer
	 * ids above, so renaming one here changes which registered channel or group a notification
	 * lands in.
	 */
	public static final String NOTIFICATIONS_GROUP_ID = "notificationGroup";
	public static final String UPDATE_PROGRESS_CHANNEL_ID = "updateProgressNotificationChannel";
	public static final String APP_FUNCTIONING_CHANNEL_ID = "appFunctioningNotificationChannel";

	public static final String GEOFENCE_NOTIFICATION_CHANNEL_ID = "geofenceNotificationsChannel";
	public static final String BUMP_NOTIFICATION_CHANNEL_ID = "bumpNotificationsChannel";
	public static final String FRIENDS_NOTIFICATION_CHANNEL_ID = "friendsNotificationChannel";
	public static final String MESSENGER_NOTIFICATION_CHANNEL_ID = "messengerNotificationsChannel";
	public static final String MEETS_NOTIFICATION_CHANNEL_ID = "meetsNotificationsChannel";
	public static final String TRAVEL_NOTIFICATION_CHANNEL_ID = "travelNotificationsChannel";

	public static final String TAG_GEOFENCE_NOTIFICATION = "GeofenceNotification";
	public static final String TAG_BUMP_NOTIFICATION = "BumpNotification";
	public static final String TAG_FRIENDS_NOTIFICATION = "FriendsNotification";
	public static final String TAG_MESSENGER_NOTIFICATION = "MessengerNotification";
	public static final String TAG_MEETS_NOTIFICATION = "MeetsNotification";
	public static final String TAG_TRAVEL_NOTIFICATION = "TravelNotification";

	// PUSH нотификации
	public static final String TAG_PUSH_NOTIFICATION = "PushNotification";
	public static final String PUSH_NOTIFICATION_CHANNEL_ID = "pushNotificationsChannel";
	public static final String PUSH_NOTIFICATION_GROUP_ID = "pushNotificationsGroup";
	public static final int PUSH_NOTIFICATIONS_MAX_COUNT = 5; // Максимальное количество Push Notifications

	// Нотификация о регионе готовом к использованию
	public static final String	TAG_REGION_READY_NOTIFICATION = "RegionReadyNotification";

	// Каналы фоновой навигации
	public static final String APP_BACKGROUND_NAVIGATION_CHANNEL_ID = "appBackgroundNavigationChannel";
	public static final String APP_BACKGROUND_NAVIGATION_WEARABLE_CHANNEL_ID = "appBackgroundNavigationChannelWearable";	/*!< Канал для ongoing нотификации на wearables */
	public static final String APP_BACKGROUND_NAVIGATION_POPUP_CHANNEL_ID = "appBackgroundNavigationChannelPopup";
	public static final int CAR_KEEPALIVE_NOTIFICATION_ID = 19;
	public static final String CITY_INSTALLED_CHANNEL_ID = "cityInstalledNotificationChannel";	/*!< Канал для установленных городов */


	public static final int DEBUG_NOTIFICATION_ID_APP = 15;
	public static final int DEBUG_NOTIFICATION_ID_SERVICE = 16;

	public static final int ID_PUSH_NOTIFICATION = 17; /* Push - оповещение */

	public static final int MEDIA_UPLOAD_NOTIFICATION_ID = 21;
	public static final String MEDIA_UPLOAD_NOTIFICATION_CHANNEL_ID = "mediaUploadNotificationsChannel";

	public static final int ONGOING_NOTIFICATION_BUTTON_ID_BASE = 20;
}
