/*
 * Chooses which notification configuration class handles a push, using the bundle's campaign value
 * and, for friend pushes, its public_user_id. The checks in create run in a fixed order and the
 * first match wins. A null bundle or an unmatched campaign falls through to
 * DefaultPushNotificationConfig. Every configuration receives the same constructor arguments
 * unchanged.
 */
package ru.selranex.firebase;

import android.content.Context;
import android.os.Bundle;

// Класс для создания различных конфигураций для пуш уведомлений (исходя из поля campaign в payload'е)
class GrymPushNotificationConfigFactory {
    /**
     * Order matters: isGeneralFriendsNotification is true for every campaign containing
     * friend_on_map, so the geofence, bump and personal tests must come before it. Example:
     * campaign friend_on_map_visit with public_user_id u1 goes to the personal config. The same
     * campaign without public_user_id goes to the general one. Campaign meet goes to the meets
     * config.
     */
    public static GrymPushNotificationConfig create(Context context,
                                             String title,
                                             String description,
                                             String url,
                                             String fcm_message_id,
                                             long sentTime,
                                             Bundle pushBundle,
                                             String pushTag) {
        if (isGeofenceNotification(pushBundle)) {
            return new GeofencePushNotificationConfig(context, title, description, url,
                    fcm_message_id, sentTime, pushBundle, pushTag);
        }

        if (isBumpNotification(pushBundle)) {
            return new BumpPushNotificationConfig(context, title, description, url,
                    fcm_message_id, sentTime, pushBundle, pushTag);
        }

        if (isPersonalFriendsNotification(pushBundle)) {
            return new PersonalFriendsPushNotificationConfig(
                    context, title, description, url, fcm_message_id, sentTime, pushBundle, pushTag);
        }

        if (isGeneralFriendsNotification(pushBundle)) {
            return new GeneralFriendsPushNotificationConfig(
                    context, title, description, url, fcm_message_id, sentTime, pushBundle, pushTag);
        }

        if (isMessengerNotification(pushBundle)) {
            return new MessengerPushNotificationConfig(
                    context, title, description, url, fcm_message_id, sentTime, pushBundle, pushTag);
        }

        if (isMeetsNotification(pushBundle)) {
            return new MeetsPushNotificationConfig(
                    context, title, description, url, fcm_message_id, sentTime, pushBundle, pushTag);
        }

        if (isTravelNotification(pushBundle)) {
            return new TravelPushNotificationConfig(
                    context, title, description, url, fcm_message_id, sentTime, pushBundle, pushTag);
        }

        return new DefaultPushNotificationConfig(
                context, title, description, url, fcm_message_id, sentTime, pushBundle, pushTag);
    }

    /**
     * Reuses the general friends test as its null guard; the exact match on
     * friend_on_map_bump_friends then decides.
     */
    private static boolean isBumpNotification(Bundle pushBundle) {
        if (!isGeneralFriendsNotification(pushBundle)) {
            return false;
        }

        String campaign = BundleExtras.getCampaign(pushBundle);

        return campaign.equals("friend_on_map_bump_friends");
    }

    private static boolean isGeneralFriendsNotification(Bundle pushBundle) {
        if (pushBundle == null) {
            return false;
        }

        String campaign = BundleExtras.getCampaign(pushBundle);

        // Uses contains rather than equals, so friend_on_map anywhere in the campaign counts, e.g.
        // x_friend_on_map_y. A missing campaign reads as empty and never matches.
        return campaign.contains("friend_on_map");
    }

    /**
     * Like the bump test, this relies on the general test for the null check and then needs the
     * exact geofence campaign.
     */
    private static boolean isGeofenceNotification(Bundle pushBundle) {
        if (!isGeneralFriendsNotification(pushBundle)) {
            return false;
        }

        String campaign = BundleExtras.getCampaign(pushBundle);

        return campaign.equals("friend_on_map_geofence");
    }

    private static boolean isMeetsNotification(Bundle pushBundle){
        if (pushBundle == null) {
            return false;
        }

        String campaign = BundleExtras.getCampaign(pushBundle);

        // The match is exact and case-sensitive, as are the messenger and travel checks below.
        return campaign.equals("meet");
    }

    private static boolean isMessengerNotification(Bundle pushBundle) {
        if (pushBundle == null) {
            return false;
        }

        String campaign = BundleExtras.getCampaign(pushBundle);

        return campaign.equals("chat_message");
    }

    /**
     * A personal friend push needs a friend_on_map campaign plus a non-empty public_user_id. The
     * two exclusions below keep it from claiming the geofence and bump campaigns, independent of
     * the order in create.
     */
    private static boolean isPersonalFriendsNotification(Bundle pushBundle) {
        if (!isGeneralFriendsNotification(pushBundle)) {
            return false;
        }

        String campaign = BundleExtras.getCampaign(pushBundle);
        String publicUserId = BundleExtras.getPublicUserId(pushBundle);

        if (publicUserId.isEmpty()) {
            return false;
        }

        if (campaign.equals("friend_on_map_geofence")) {
            return false;
        }

        if (campaign.equals("friend_on_map_bump_friends")) {
            return false;
        }

        return true;
    }

    private static boolean isTravelNotification(Bundle pushBundle) {
        if (pushBundle == null) {
            return false;
        }

        String campaign = BundleExtras.getCampaign(pushBundle);

        return campaign.equals("travel_push");
    }
}
