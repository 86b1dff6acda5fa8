package ru.selranex.friendsonmap.data.platform

import android.Manifest
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionRequest
import com.google.android.gms.location.DetectedActivity
import ru.selranex.friendsonmap.domain.repository.IUserActivityProvider
import ru.selranex.logging.Log

/**
 * Provides a mechanism for tracking activities using `ActivityRecognitionClient`.
 * This implementation allows starting and stopping activity transition updates
 * using Google Play Services' Activity Recognition API.
 *
 * @constructor Creates an instance of the UserActivityProviderImpl.
 * @param context The application's context, used for accessing the system services
 * and intents required for activity recognition functionality.
 */
class UserActivityProviderImpl(val context: Context) : IUserActivityProvider {
    companion object {
        private const val TAG = "Grym/FriendsOnMap/FollowingStateProvider"
    }

    /**
     * Constructs a `PendingIntent` for tracking activity updates.
     *
     * This method creates an intent that is used to handle activity-related updates,
     * specifically for the `UserActivityReceiver` component. The `PendingIntent` is
     * created mutable with `FLAG_UPDATE_CURRENT`.
     *
     * @return The created `PendingIntent` instance.
     */
    private fun getPendingIntent(): PendingIntent {
        // Start and stop build this intent the same way with request code 0. That way, both
        // resolve to the same PendingIntent, and the removal in stopTrackActivity matches the
        // registration.
        val intent = Intent(context, UserActivityReceiver::class.java)
        intent.`package` = context.packageName
        // FLAG_UPDATE_CURRENT reuses the existing PendingIntent instead of creating a second one.
        // It must be mutable because Play services adds the transition result to the intent when
        // it fires.
        return PendingIntent.getBroadcast(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or
                    PendingIntent.FLAG_MUTABLE
        )
    }

    /**
     * Generates a list of activity transitions for the activity recognition system.
     *
     * This method constructs transitions for multiple activity types, including:
     * - In vehicle
     * - Walking
     * - Running
     * - Bicycle
     * - Still
     * - On foot
     *
     * Each transition is set to `ActivityTransition.ACTIVITY_TRANSITION_ENTER` to
     * indicate entering the specified activity state.
     *
     * @return A list of `ActivityTransition` objects representing the configured transitions.
     */
    private fun getTransitions(): List<ActivityTransition> {
        // Only ENTER transitions are requested, so leaving an activity is never reported on its
        // own; the receiver sees only the next state entered.
        val transitions = mutableListOf<ActivityTransition>()

        // in vehicle
        transitions.add(
            ActivityTransition.Builder()
                .setActivityType(DetectedActivity.IN_VEHICLE)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build()
        )
        // walking
        transitions.add(
            ActivityTransition.Builder()
                .setActivityType(DetectedActivity.WALKING)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build()
        )
        // running
        transitions
            .add(
                ActivityTransition.Builder()
                    .setActivityType(DetectedActivity.RUNNING)
                    .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                    .build()
            )
        // bicycle
        transitions.add(
            ActivityTransition.Builder()
                .setActivityType(DetectedActivity.ON_BICYCLE)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build()
        )
        // still
        transitions.add(
            ActivityTransition.Builder()
                .setActivityType(DetectedActivity.STILL)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build()
        )
        // on foot
        transitions.add(
            ActivityTransition.Builder()
                .setActivityType(DetectedActivity.ON_FOOT)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build()
        )

        return transitions
    }

    /**
     * The lint suppression relies on available() checking the ACTIVITY_RECOGNITION permission
     * before any client call.
     */
    @SuppressLint("MissingPermission")
    override fun startTrackActivity() {
        // When unavailable, nothing is registered and the caller gets no error beyond the log.
        if (!this.available()) {
            Log.w(TAG, "FollowingStateProvider not available")
            return
        }
        // The catch covers errors thrown synchronously when the request is made. Failures reported
        // later arrive only through the failure listener.
        try {
            val req = ActivityTransitionRequest(getTransitions())
            val task = ActivityRecognition.getClient(context).requestActivityTransitionUpdates(req, getPendingIntent())
            task.addOnSuccessListener {
                Log.d(TAG, "ActivityTracker registered successfully")
            }
            task.addOnFailureListener { e ->
                Log.e(TAG, "Can't register activity tracker ${e.message}")
            }
        } catch (e: Exception) {
            Log.w(TAG, "Can't start track activity: ${e.message}")
        }

    }

    /**
     * Stops tracking user activity.
     *
     * This method attempts to stop the activity recognition updates by
     * requesting the removal of previously registered activity transitions.
     *
     * If the operation is successful, it cancels the `PendingIntent` associated
     * with the activity recognition updates. If the operation fails, an error
     * message is logged.
     */
    @SuppressLint("MissingPermission")
    override fun stopTrackActivity() {
        // If permission was revoked after start, this returns early and the earlier registration
        // is not removed here.
        if (!this.available()) {
            Log.w(TAG, "FollowingStateProvider not available")
            return
        }
        try {
            val pendingIntent = getPendingIntent()
            val task = ActivityRecognition.getClient(context).removeActivityTransitionUpdates(pendingIntent)
            task.addOnSuccessListener {
                // The intent is cancelled only after removal succeeds, so a failed removal leaves
                // it intact for another stop attempt.
                pendingIntent.cancel()
            }
            task.addOnFailureListener { e ->
                Log.e(TAG, "Can't stop user activity tracker ${e.message}")
            }
        } catch (e: Exception) {
            Log.w(TAG, "Can't stop track user activity: ${e.message}")
        }

    }


    /**
     * Determines if the current platform supports and has the necessary permissions
     * for activity recognition.
     *
     * @return `true` if the platform version is API 29 (Android 10) or higher and the
     * `ACTIVITY_RECOGNITION` permission is granted. `false` otherwise.
     */
    override fun available(): Boolean {
        // Always false below API 29, even if the app otherwise has recognition access, so start
        // and stop do nothing there.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACTIVITY_RECOGNITION
        ) == PackageManager.PERMISSION_GRANTED
    }
}
