/*
 * Checks through Google Play services whether the device location settings allow a high-accuracy
 * request and, when the user can fix them, shows the system dialog to change them. request starts
 * the asynchronous check and returns at once, and the success and failure listeners finish the
 * work later. Two static flags are shared by all callers: sActive marks a check or dialog in
 * progress, so repeated calls return true without starting another, and sFailed latches after a
 * failure, so later calls return false. After the dialog is shown, dialogActivityResultReceived
 * must be called to clear sActive.
 */
package ru.selranex.qsdk;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import ru.selranex.dgismobile.GrymMobileActivity;
import ru.selranex.logging.Log;

public class GmsLocationMethodsRequest {

    private static final String TAG = "Grym/GmsLocRequest";
    /**
     * True from the moment request starts a check until a listener, a failure path or
     * dialogActivityResultReceived clears it; while it is true, request returns true without
     * starting anything.
     */
    private static volatile boolean sActive = false;
    /**
     * Set by a GMS availability miss, a synchronous exception or reportFailure, and nothing in
     * this class sets it back to false, so every later request returns false.
     */
    private static volatile boolean sFailed = false;

    static void setActive(boolean active) {
        sActive = active;
    }

    /**
     * Shows errorString as a short toast and latches sFailed through failedAsynchronously.
     */
    static void reportFailure(Context context, String errorString) {
        failedAsynchronously(context, errorString);
    }

    /**
     * resultCode is only logged, so accepting and refusing the dialog both just end the
     * in-progress state; neither sets sFailed, so a later request can show the dialog again.
     */
    public static void dialogActivityResultReceived(int resultCode) {
        Log.i(TAG, "[RequestLocation] Dialog result received: " + resultCode);
        sActive = false;
    }

    private static void failedAsynchronously(Context context, String errorString) {
        Toast toast = Toast.makeText(context, errorString, Toast.LENGTH_SHORT);
        toast.show();
        sFailed = true;
    }

    /**
     * Returns true when a check is in progress or was just started, and false when failure is
     * latched, GMS is unavailable or setup throws. requestId is the request code the dialog result
     * comes back under.
     */
    public static boolean request(Activity activity, int requestId, String errorString) {
        try {
            Log.i(TAG, "[RequestLocation] Requesting GMS location settings change");

            // Once a request has failed, the dialog is not shown again.
            if (sFailed) {
                Log.i(TAG, "[RequestLocation] Failed before, returning false");
                return false;
            }

            // If we are in the loop, we will return positive result (we will remain in status quo)
            if (sActive) {
                Log.w(TAG, "[RequestLocation] Request is already in progress");
                return true;
            }

            // A GMS miss latches failure, so this availability check is not repeated on later
            // calls.
            if (!ApiAvailability.isGooglePlayServicesAvailable(activity)) {
                Log.i(TAG, "[RequestLocation] GMS is not available");
                sFailed = true;
                return false;
            }

            // These values only describe what the settings check must allow; no location updates
            // are requested here.
            LocationRequest locationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(10 * 1000)      // 10 sec
                    .setFastestInterval(1 * 1000);      // 1 sec

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            // With setAlwaysShow(true) the check can fail with RESOLUTION_REQUIRED rather than simply passing
            // or failing. That is what lets the dialog be shown.
            builder.setAlwaysShow(true);

            SettingsClient client = LocationServices.getSettingsClient(activity);
            // The check is asynchronous, so its result reaches one of the listeners below after
            // request has returned.
            Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

            // The listeners are bound to the activity, so the Tasks API runs them on the main
            // thread and removes them when the activity stops.
            task.addOnSuccessListener(activity, new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                    Log.i(TAG, "[RequestLocation] Location settings changed succesfully.");
                    setActive(false);
                }
            });

            task.addOnFailureListener(activity, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    try {
                        // Any exception that is not an ApiException makes this cast throw
                        // ClassCastException, which the outer catch turns into a reported failure.
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            // These settings cannot be fixed from a dialog, so the failure is
                            // latched.
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                Log.e(TAG, "[RequestLocation] SETTINGS_CHANGE_UNAVAILABLE: ", e);
                                reportFailure(activity, errorString);
                                setActive(false);
                                break;

                            case CommonStatusCodes.RESOLUTION_REQUIRED:
                                Log.i(TAG, "[RequestLocation] RESOLUTION_REQUIRED");
                                try {
                                    // The version test short-circuits before the cast, so below
                                    // Nougat the cast is never made; from Nougat on, an activity
                                    // of another type throws ClassCastException, which the outer
                                    // catch handles.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && // If Nougat or higher
                                        ((GrymMobileActivity)activity).isInPictureInPictureMode()) {                  // Is in PiP mode
                                        // In PiP mode the resolution request is not executed.
                                        setActive(false);
                                        // Unlike the other failure branches, this one neither
                                        // shows a toast nor sets sFailed, so a request made after
                                        // leaving PiP checks again.
                                        Log.i(TAG, "[RequestLocation] RESOLUTION_REQUIRED: unable to execute resolution request until PiP mode");
                                    } else {
                                        // Show the dialog by calling startResolutionForResult.
                                        ResolvableApiException rae = (ResolvableApiException) e;
                                        // On this path sActive stays true until
                                        // dialogActivityResultReceived is called, and the activity
                                        // receives the dialog result under requestId.
                                        rae.startResolutionForResult(activity, requestId);
                                    }
                                } catch (IntentSender.SendIntentException sendEx) {
                                    Log.e(TAG, "[RequestLocation] RESOLUTION_REQUIRED: unable to execute resolution request: ", sendEx);
                                    reportFailure(activity, errorString);
                                    setActive(false);
                                }
                                break;

                            default:
                                Log.e(TAG, "[RequestLocation] Unknown response status: " + statusCode, e);
                                reportFailure(activity, errorString);
                                setActive(false);
                                break;

                        }
                    } catch (Throwable nextT) {
                        Log.e(TAG, "[RequestLocation] onFailure exception: ", nextT);
                        reportFailure(activity, errorString);
                        setActive(false);
                    }
                }
            });

            // Set only after both listeners are attached; an exception above skips this and leaves
            // sActive false.
            sActive = true;
            return true;

        } catch (Throwable t) {
            Log.e(TAG, "[RequestLocation] GMS location methods request exception: ", t);
            // A synchronous error latches failure without showing a toast.
            sFailed = true;
            return false;
        }
    }
}
