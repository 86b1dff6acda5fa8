/*
 * Turns JSON route-guidance payloads into Android for Cars navigation models: a routing-info block
 * for the current step, step and trip travel estimates, and an arrival message. Maneuver names
 * from the payload are looked up in a fixed table that gives each name a Maneuver type code and,
 * for angled roundabouts, an exit angle. createStep then builds the Maneuver, adding an exit
 * number and an angle only for the roundabout types. maneuverStep and createNavigationInfo feed
 * that path from the payload's Maneuver-prefixed keys. A static string remembers the last logged
 * maneuver description, so repeated updates for the same maneuver are logged once.
 */
package ru.selranex.car.templates;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.car.app.CarContext;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.DateTimeWithZone;
import androidx.car.app.navigation.model.Maneuver;
import androidx.car.app.navigation.model.MessageInfo;
import androidx.car.app.navigation.model.NavigationTemplate;
import androidx.car.app.navigation.model.RoutingInfo;
import androidx.car.app.navigation.model.Step;
import androidx.car.app.navigation.model.TravelEstimate;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONObject;

import ru.selranex.logging.Log;

public class NavigationHelper {
    private final static String TAG = "Grym/Car/T/NavH";

    /**
     * Shared by every createStep call as a plain static, it holds the last maneuver description
     * that was logged. An unchanged maneuver is therefore not logged again on each update. It
     * starts empty and a built description always contains " -> ", so the first description is
     * always logged.
     */
    private static String mLastManeuverInfo = "";

    /**
     * Builds the arrival message from the Title and Text keys. optString turns missing keys into
     * empty strings, so the builder always gets a non-null title.
     */
    public static MessageInfo createArrivalInfo(@NonNull JSONObject aJson) {
        MessageInfo.Builder builder = new MessageInfo.Builder(
            aJson.optString("Title")
        ).setText(
            aJson.optString("Text")
        );
        return builder.build();
    }

    /**
     * Produces an estimate with zero distance and an arrival time at millisecond zero in the
     * device's default zone. Any failure while building is logged and turned into a null return,
     * so callers must accept null.
     */
    public static TravelEstimate createExtraStepEstimate(@NonNull JSONObject aJson) {
        try {
            TravelEstimate.Builder builder = new TravelEstimate.Builder(
                Helper.getDistance(0),
                DateTimeWithZone.create(0, TimeZone.getDefault())
            );

            return builder.build();
        } catch (Throwable e) {
            Log.e(TAG, "createNextStepEstimate exception: ", e);
            return null;
        }
    }

    /**
     * Wraps the step built by maneuverStep as the current step of a RoutingInfo, with the distance
     * taken from ManeuverDistance. maneuverStep returns null when ManeuverIcon and ManeuverTitle
     * are both missing or empty. requireNonNull then throws NullPointerException to the caller
     * instead of building info without a step.
     */
    public static NavigationTemplate.NavigationInfo createNavigationInfo(@NonNull CarContext aContext,
                                                                         @NonNull JSONObject aJson) {
        RoutingInfo.Builder builder = new RoutingInfo.Builder();

        Step step = Objects.requireNonNull(maneuverStep(aContext, aJson));
        builder.setCurrentStep(step, Helper.getDistance(aJson.optDouble("ManeuverDistance")));

        return builder.build();
    }

    /**
     * One row of the maneuver table. type is the code passed to Maneuver.Builder,
     * roundaboutExitAngle is the exit angle in degrees or -1 when the entry has none, and
     * debugInfo is the label that createStep writes into its log line.
     */
    public static class ManeuverInfo {
        int type;
        int roundaboutExitAngle;
        String debugInfo;

        ManeuverInfo(int aType, int aRoundaboutExitAngle, String aDebugInfo) {
            type = aType;
            roundaboutExitAngle = aRoundaboutExitAngle;
            debugInfo = aDebugInfo;
        }
        ManeuverInfo(int aType, String aDebugInfo) {
            type = aType;
            roundaboutExitAngle = -1;
            debugInfo = aDebugInfo;
        }
        /**
         * Default entry used for null, empty or unknown maneuver names. It has type 0, the same
         * code the table gives toll_road, no angle and no label, so the log shows <null> after the
         * arrow.
         */
        ManeuverInfo() {
            type = 0;
            roundaboutExitAngle = -1;
            debugInfo = null;
        }
    }

    /**
     * Single fallback instance handed out by every miss in getManeuverInfo. The shown code only
     * reads its fields.
     */
    private final static ManeuverInfo cNullManeuverInfo = new ManeuverInfo();

    /**
     * Maps the maneuver names found in the payload to entries, filled once by the anonymous
     * subclass's initializer when the class loads. Names that share a meaning share one instance:
     * from, startA and start all map to type 1, labelled DEPART.
     */
    private final static Map<String, ManeuverInfo> cManeuverMap = new HashMap() {{
        {
            ManeuverInfo tripStartInfo = new ManeuverInfo(
                    1,
                    "DEPART"
            );
            put("from", tripStartInfo);
            put("startA", tripStartInfo);
            put("start", tripStartInfo);

            ManeuverInfo tripEndInfo = new ManeuverInfo(
                    39,
                    "DESTINATION"
            );
            put("finish", tripEndInfo);
            put("toRus", tripEndInfo);
            put("to", tripEndInfo);
        }

        put("turn_over_left_hand", new ManeuverInfo(
                12, "U_TURN_RIGHT"
        ));
        put("turn_over_right_hand", new ManeuverInfo(
                11, "U_TURN_LEFT"
        )); // strange
        put("turn_over", new ManeuverInfo(
                12, "U_TURN_RIGHT"
        ));

        put("crossroad_keep_left", new ManeuverInfo(
                3, "KEEP_LEFT"
        ));
        put("crossroad_keep_right", new ManeuverInfo(
                4, "KEEP_RIGHT"
        ));
        put("crossroad_left", new ManeuverInfo(
                7, "NORMAL_LEFT"
        ));
        put("crossroad_right", new ManeuverInfo(
                8, "NORMAL_RIGHT"
        ));
        put("crossroad_sharply_left", new ManeuverInfo(
                9, "SHARP_LEFT"
        ));
        put("crossroad_sharply_right", new ManeuverInfo(
                10, "SHARP_RIGHT"
        ));
        put("crossroad_slightly_left", new ManeuverInfo(
                5, "SLIGHT_LEFT"
        ));
        put("crossroad_slightly_right", new ManeuverInfo(
                6, "SLIGHT_RIGHT"
        ));
        put("crossroad_straight", new ManeuverInfo(
                36, "STRAIGHT"
        ));
        put("crossroad_uturn", new ManeuverInfo(
                11, "U_TURN_LEFT"
        ));

        put("left_ring_exit", new ManeuverInfo(
                46, "ROUNDABOUT_EXIT_CCW"
        ));
        put("right_ring_exit", new ManeuverInfo(
                44, "ROUNDABOUT_EXIT_CW"
        ));
        put("ringroad_exit", new ManeuverInfo(
                44, "ROUNDABOUT_EXIT_CW"
        ));

        {
            // Four shared roundabout entries, type 33 (label ROUNDABOUT CW) and type 35
            // (ROUNDABOUT CCW), each with a 360 or a 180 degree exit angle. They are reused by the
            // backward and forward names and by the 180 and 360 turns.
            ManeuverInfo roundaboutCWInfo360 = new ManeuverInfo(
                    33, 360, "ROUNDABOUT CW"
            );
            ManeuverInfo roundaboutCWInfo180 = new ManeuverInfo(
                    33, 180, "ROUNDABOUT CW"
            );
            ManeuverInfo roundaboutCCWInfo360 = new ManeuverInfo(
                    35, 360, "ROUNDABOUT CCW"
            );
            ManeuverInfo roundaboutCCWInfo180 = new ManeuverInfo(
                    35, 180, "ROUNDABOUT CCW"
            );

            // rhd = right hand side
            // ldh = left hand side

            put("ringroad_backward", roundaboutCCWInfo360);
            put("ringroad_forward", roundaboutCCWInfo180);
            // Angled entries store degrees, some written as differences. Here 360 - 45 gives 315,
            // and ringroad_left_45 below gets 360 - 135 = 225.
            put("ringroad_left_135", new ManeuverInfo(
                    35, 360 - 45, "ROUNDABOUT CCW"
            ));
            put("ringroad_left_180", roundaboutCCWInfo360); // rhd
            put("ringroad_left_45", new ManeuverInfo(
                    35, 360 - 135, "ROUNDABOUT CCW"
            ));
            put("ringroad_left_90", new ManeuverInfo(
                    35, 360 - 90, "ROUNDABOUT CCW"
            ));
            put("ringroad_right_135", new ManeuverInfo(
                    35, 45, "ROUNDABOUT CCW"
            ));
            put("ringroad_right_180", roundaboutCWInfo360); // rhd
            put("ringroad_right_45", new ManeuverInfo(
                    35, 180 - 45, "ROUNDABOUT CCW"
            ));
            put("ringroad_right_90", new ManeuverInfo(
                    35, 90, "ROUNDABOUT CCW"
            ));
            put("ringroad_leftside_backward", roundaboutCWInfo360); // ldh
            put("ringroad_leftside_forward", roundaboutCWInfo180); // ldh
            put("ringroad_leftside_left_135", new ManeuverInfo(
                    33, 180 - 45, "ROUNDABOUT CW"
            ));
            put("ringroad_leftside_left_315", new ManeuverInfo(
                    33, 360 - 45, "ROUNDABOUT CW"
            ));
            put("ringroad_leftside_left_45", new ManeuverInfo(
                    33, 45, "ROUNDABOUT CW"
            ));
            put("ringroad_leftside_right_180", roundaboutCCWInfo360); // ldh
            put("ringroad_leftside_right_225", new ManeuverInfo(
                    33, 270 - 45, "ROUNDABOUT CW"
            ));
            put("ringroad_leftside_right_270", new ManeuverInfo(
                    33, 270, "ROUNDABOUT CW"
            ));
            put("ringroad_leftside_right_360", roundaboutCWInfo360); // ldh
            put("ringroad_leftside_right_90", new ManeuverInfo(
                    33, 90, "ROUNDABOUT CW"
            ));
        }
        // toll_road is in the table but carries type 0, so createStep neither logs it as unknown
        // nor adds any roundabout data.
        put("toll_road", new ManeuverInfo(
                0, "UNKNOWN"
        ));
    }};

    /**
     * Looks up a maneuver name and never returns null. Null or empty names get the fallback
     * silently. A non-empty name missing from the table is logged as an error and also gets the
     * fallback: crossroad_left gives type 7, while crossroad_lft gives type 0 plus a log line.
     */
    @NonNull
    public static ManeuverInfo getManeuverInfo(@Nullable String aString) {
        if ((aString == null) || aString.isEmpty())
            return cNullManeuverInfo;

        ManeuverInfo maneuverInfo = cManeuverMap.get(aString);

        if (maneuverInfo == null) {
            Log.e(TAG, "Unknown maneuver type: " + aString);
            maneuverInfo = cNullManeuverInfo;
        }
        return maneuverInfo;
    }

    /**
     * Builds a Step titled aTitle, with an optional road name and maneuver. It returns null only
     * when both the icon and the title are empty; with an empty icon but a title, the step has no
     * maneuver at all. Any exception while building the maneuver or its icon is logged and
     * swallowed, which leaves a step without a maneuver rather than failing the whole step.
     */
    @Nullable
    public static Step createStep(@NonNull CarContext aContext,
                                  @NonNull String aIcon,
                                  @NonNull String aTitle,
                                  @Nullable String aManeuverType, // Maneuver name.
                                  @Nullable String aRoadName, // Maneuver target road name.
                                  int aRoundaboutExit) {

        if (aIcon.isEmpty() && aTitle.isEmpty())
            return null;

        final Step.Builder stepBuilder = new Step.Builder(aTitle);

        if (aRoadName != null && !aRoadName.isEmpty()) {
            stepBuilder.setRoad(aRoadName);
        }
        if (!aIcon.isEmpty()) {
            try {
                ManeuverInfo maneuverInfo = getManeuverInfo(aManeuverType);

                Maneuver.Builder builder = new Maneuver.Builder(maneuverInfo.type);

                // IconFactory may return null, and then the maneuver is built from its type alone.
                CarIcon carIcon = IconFactory.get(aContext, aIcon);
                if (carIcon != null) {
                    builder.setIcon(carIcon);
                }

                // Roundabout enter-and-exit types (with and without angle) take an exit number.
                int exitNumber = -1;
                switch (maneuverInfo.type) {
                    case 32:
                    case 34:
                    case 33:
                    case 35:
                        // Non-positive exit numbers fall back to 1. maneuverStep reads
                        // ManeuverRingroadExitNumber with optInt, so a missing key arrives as 0
                        // and becomes exit 1.
                        exitNumber = ((aRoundaboutExit > 0) ? aRoundaboutExit : 1);
                        if (aRoundaboutExit <= 0) {
                            Log.w(TAG, "Using exit number 1");
                        }
                        builder.setRoundaboutExitNumber(exitNumber);
                        break;
                }

                // Only the "with angle" roundabout types take an exit angle.
                int exitAngle = -1;
                switch (maneuverInfo.type) {
                    case 33:
                    case 35:
                        // The angle comes from the table entry, not from the JSON. A negative
                        // stored angle, such as the -1 set by the two-argument constructor,
                        // becomes 0 and is logged as an error.
                        exitAngle = maneuverInfo.roundaboutExitAngle;
                        if (exitAngle < 0) {
                            exitAngle = 0;
                            Log.e(TAG, "Using exit angle 0");
                        }
                        builder.setRoundaboutExitAngle(exitAngle);
                        break;
                }

                // Gives the name, an arrow and the label, plus the exit number and angle when
                // either was set. For example, ringroad_left_90 with exit 2 gives
                // "ringroad_left_90 -> ROUNDABOUT CCW, #2 @ 270". For non-roundabout types both
                // values stay -1 and the suffix is left off.
                String maneuverInfo2 = (aManeuverType == null ? "<null>" : aManeuverType) + " -> " + (maneuverInfo.debugInfo != null ? maneuverInfo.debugInfo : "<null>");
                if ((exitNumber >= 0) || (exitAngle >= 0))
                    maneuverInfo2 += ", #" + exitNumber + " @ " + exitAngle;
                // Logging only on change keeps a steady stream of identical updates down to one
                // info line.
                if (!maneuverInfo2.equals(mLastManeuverInfo)) {
                    Log.i(TAG, "Maneuver: " + maneuverInfo2);
                    mLastManeuverInfo = maneuverInfo2;
                }

                stepBuilder.setManeuver(builder.build());
            } catch (Throwable e) {
                Log.e(TAG, "createStep: exception while creating maneuver: ", e);
            }
        }
        return stepBuilder.build();
    }

    /**
     * Estimate for the upcoming maneuver, with distance from ManeuverDistance and arrival from
     * ManeuverDate in seconds. The date is multiplied by 1000 before truncation, so 12.7 becomes
     * 12700 ms. optDouble yields NaN for a missing key: NaN fails the time >= 0 test, so the
     * remaining time is -1, and a NaN date casts to 0. Failures are logged and return null.
     */
    public static TravelEstimate createStepEstimate(@NonNull JSONObject aJson) {
        try {
            double time = aJson.optDouble("ManeuverTime");
            double timeStamp = aJson.optDouble("ManeuverDate");

            TravelEstimate.Builder builder = new TravelEstimate.Builder(
                Helper.getDistance(aJson.optDouble("ManeuverDistance")),
                DateTimeWithZone.create((long) (timeStamp * 1000), TimeZone.getDefault())
            );
            builder.setRemainingTimeSeconds((time >= 0) ? (long) time : -1);

            return builder.build();
        } catch (Throwable e) {
            Log.e(TAG, "createStepEstimate exception: ", e);
            return null;
        }
    }

    /**
     * Whole-trip estimate built from TotalDistance, ArrivalTime and TotalTime. The long cast
     * applies to ArrivalTime before the multiplication, so 12.7 gives 12 and then 12000 ms. A
     * negative or missing TotalTime gives -1 remaining seconds. Failures are logged and return
     * null.
     */
    public static TravelEstimate createTravelEstimate(@NonNull JSONObject aJson) {
        try {
            double totalTime = aJson.optDouble("TotalTime");

            TravelEstimate.Builder builder = new TravelEstimate.Builder(
                Helper.getDistance(aJson.optDouble("TotalDistance")),
                DateTimeWithZone.create((long) aJson.optDouble("ArrivalTime") * 1000, TimeZone.getDefault())
            );
            builder.setRemainingTimeSeconds((totalTime >= 0) ? (long) totalTime : -1);

            return builder.build();
        } catch (Throwable e) {
            Log.e(TAG, "createTravelEstimate exception: ", e);
            return null;
        }
    }

    /**
     * Reads the Maneuver-prefixed keys with optString and optInt, so missing keys arrive as empty
     * strings and 0. An absent ManeuverType therefore maps to the fallback without a log line. May
     * return null, as createStep does.
     */
    public static Step maneuverStep(@NonNull CarContext aContext, @NonNull JSONObject aJson) {
        return NavigationHelper.createStep(aContext,
            aJson.optString("ManeuverIcon"), aJson.optString("ManeuverTitle"),
            aJson.optString("ManeuverType"),
            aJson.optString("ManeuverRoad"),
            aJson.optInt("ManeuverRingroadExitNumber")
        );
    }
}
