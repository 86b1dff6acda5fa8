/*
 * Turns a JSON status string into a Trip and pushes it to the NavigationManager for the instrument
 * cluster. Nothing is sent unless the manager is non-null and NavigationStarted is true. What goes
 * into the trip depends on whether State and ArrivalInfo are present. Any exception, including a
 * JSON parse failure, is logged, and then no trip is sent.
 */
package ru.selranex.car;

import androidx.car.app.CarContext;
import androidx.car.app.navigation.NavigationManager;
import androidx.car.app.navigation.model.Destination;
import androidx.car.app.navigation.model.Step;
import androidx.car.app.navigation.model.TravelEstimate;
import androidx.car.app.navigation.model.Trip;

import org.json.JSONObject;

import ru.selranex.car.templates.NavigationHelper;
import ru.selranex.logging.Log;

/**
 * Display trip info in the instrument cluster.
 */
public class ClusterDisplay {
    private static final String TAG = "Grym/Car/Cluster";

    /**
     * serverInfo must be the text of a JSON object; null or malformed input throws inside the
     * outer try.
     */
    public static void updateTrip(CarContext context, NavigationManager navigationManager, String serverInfo) {
        try {
            JSONObject json = new JSONObject(serverInfo);
            JSONObject state = json.optJSONObject("State");
            JSONObject arrivalInfo = json.optJSONObject("ArrivalInfo");
            if (navigationManager != null) {
                boolean navigationStarted = json.optBoolean("NavigationStarted");
                if (navigationStarted) {
                    Trip.Builder tripBuilder = new Trip.Builder();

                    // optString returns an empty string for a missing key, so the trip's road is
                    // then empty.
                    String currentRoad = json.optString("CurrentRoad");
                    tripBuilder.setCurrentRoad(currentRoad);

                    if (state != null) {
                        try {
                            String destinationName = json.optString("DestinationName");
                            String destinationAddress = json.optString("DestinationAddress");
                            TravelEstimate destinationEstimate = NavigationHelper.createTravelEstimate(state);
                            // A destination is added when either field is non-empty; for example,
                            // name "" and address "X" still adds one with an empty name.
                            if ((destinationName != null && !destinationName.isEmpty()) || (destinationAddress != null && !destinationAddress.isEmpty())) {
                                tripBuilder.addDestination(new Destination.Builder().setName(destinationName).setAddress(destinationAddress).build(), destinationEstimate);
                            }
                        } catch (Throwable t) {
                            Log.e(TAG, "Can't add destination information to Trip: ", t);
                        }

                        try {
                            Step maneuverStep = NavigationHelper.maneuverStep(context, state);
                            TravelEstimate stepEstimate = NavigationHelper.createStepEstimate(state);
                            // The step is added only when both the maneuver and its estimate could
                            // be built.
                            if (maneuverStep != null && stepEstimate != null) {
                                tripBuilder.addStep(maneuverStep, stepEstimate);
                            }
                        } catch (Throwable t) {
                            Log.e(TAG, "Can't add maneuver information to Trip: ", t);
                        }
                    } else {
                        // No State but ArrivalInfo present gives a trip carrying only the current
                        // road; neither present marks the trip as loading.
                        if (arrivalInfo != null) {
                            // Do nothing.
                            Log.i(TAG, "No arrivalInfo, skipping");
                        } else {
                            // Set "loading" state.
                            Log.i(TAG, "Displaying loading state");
                            tripBuilder.setLoading(true);
                        }
                    }

                    // Reached in all three branches once navigation has started.
                    navigationManager.updateTrip(tripBuilder.build());
                }
            }
        } catch (Throwable t) {
            Log.e(TAG, "Exception while updating trip: ", t);
        }
    }
}
