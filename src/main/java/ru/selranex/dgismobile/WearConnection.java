/*
 * Bridges the phone app's navigation notifications and projected map frames to paired wearables
 * that advertise the companion capability, using the Wearable message, data and capability
 * clients. notifyCompanion turns notification extras into JSON and rebuilds the tap and button
 * intents. On its first call it starts the interface, which registers listeners and sends the
 * start message; later calls send only changed updates, and stopCompanionInterface undoes all of
 * this. Incoming watch messages trigger broadcasts, answer pings and version requests, and manage
 * map subscriptions in a static node-id set guarded by sMutex; WearableProjectionMap calls
 * onNewMapFrame to push JPEG frames. Every Tasks.await runs on one worker thread, and any API
 * failure sets mDisableWearAPI, after which most operations return early.
 */
package ru.selranex.dgismobile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.ArraySet;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.android.wearable.intent.RemoteIntent;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import ru.selranex.logging.Log;
import ru.selranex.qsdk.ApiAvailability;
import ru.selranex.qsdk.NotificationCreator;
import ru.selranex.qsdk.V4options;
import ru.selranex.qsdk.WearableProjectionMap;

public class WearConnection implements MessageClient.OnMessageReceivedListener,
                                       CapabilityClient.OnCapabilityChangedListener,
                                       DataClient.OnDataChangedListener,
                                       WearableProjectionMap.MapFrameConsumer {

	private static final String TAG = "Grym/WearConnection";

	/**
	 * Sent as a UTF-8 string in reply to API_VERSION_REQUEST_PATH.
	 */
	private static final String MY_API_VERSION  = "3";

	/**
	 * Message paths shared with the watch app: start, stop, maneuver, buzz, pong, api_version and
	 * map put go to the watch; tap, buttons, repeat, ping, noop, version request, map get, map
	 * cancel and azimuth come from it. The map put path may carry an "?azimuth=" query.
	 */
	private static final String START_ACTIVITY_PATH = "/notification/start-activity";
	private static final String STOP_ACTIVITY_PATH = "/notification/stop-activity";
	private static final String UPDATE_NOTIFICATION_PATH = "/notification/maneuver";
	private static final String BUZZ_PATH = "/notification/buzz";
	private static final String NOTIFICATION_TAP_PATH = "/notification/tap";
	private static final String NOTIFICATION_BUTTON1_PATH = "/notification/button/1";
	private static final String NOTIFICATION_BUTTON2_PATH = "/notification/button/2";
	private static final String NOTIFICATION_BUTTON3_PATH = "/notification/button/3";
	private static final String NOTIFICATION_REPEAT_PATH = "/notification/repeat";
	private static final String API_VERSION_REQUEST_PATH = "/notification/api_version_request";
	private static final String API_VERSION_RESPONSE_PATH = "/notification/api_version";
	private static final String PING_PATH = "/util/ping";
	private static final String PONG_PATH = "/util/pong";
	private static final String NOOP_PATH = "/util/noop";
	private static final String MAP_FRAME_REQUEST_PATH = "/map/get";
	private static final String MAP_FRAME_RESPONSE_PATH = "/map/put";
	private static final String MAP_FRAME_CANCEL_PATH = "/map/cancel";
	private static final String AZIMUTH_PATH = "/map/set_azimuth";

	private Context mApplicationContext = null;

	/**
	 * Ids of watch nodes subscribed to map frames, guarded by sMutex; while non-empty this
	 * instance stays registered as a WearableProjectionMap consumer.
	 */
	private static Set<String> sMapConsumers = new ArraySet<>();

	/**
	 * Last JSON payload sent to watches; it suppresses identical updates and answers repeat
	 * requests, and is reset to "{}" on stop so the next notification counts as new.
	 */
	private String mLastCompanionData = EMPTY_COMPANION_DATA;

	/**
	 * Static, set only when verbose mode and dev mode are both on; gates the per-key and
	 * pending-count logs.
	 */
	private static boolean mSuperVerbose = false;

	private boolean mVerbose = false;
	/**
	 * True from startCompanionInterface until stopCompanionInterface; notifyCompanion uses it to
	 * choose between starting the interface and sending an update.
	 */
	private boolean mIsWorking = false;
	// A bit racy but it's ok.
	private volatile int mNearbyWearables = 0;
	/**
	 * Count of nearby nodes with the companion capability, written only by nearby-filtered
	 * capability queries.
	 */
	private volatile int mNearbyWearablesWithCompanion = 0;
	/**
	 * Nothing here sets this back to false, so once the API is disabled it stays disabled for the
	 * life of the singleton.
	 */
	private volatile boolean mDisableWearAPI = false;

	/**
	 * Created only when Play services are present; in the other case mDisableWearAPI is set, and
	 * callers check that flag before queuing work.
	 */
	private ExecutorService mExecutor = null;

	/**
	 * Incremented on the caller's thread when a send is queued and decremented on the worker
	 * thread after it finishes, so it covers both queued and in-flight messages.
	 */
	private volatile int mPendingMessageCount = 0;

	/**
	 * Subset of the pending count whose path starts with the map put path.
	 */
	private volatile int mPendingMapFrameCount = 0;

	private Intent mTapIntent = null;
	/**
	 * Index i is watch button i+1; entries may be null so that positions stay aligned with button
	 * numbers.
	 */
	private final ArrayList<Intent> mButtonIntents = new ArrayList<>();

	/**
	 * Callbacks run on the worker thread after every findNodes pass; access is synchronized on the
	 * list itself.
	 */
	List<Runnable> mUpdateSignals = new ArrayList<>();

	private static volatile WearConnection sInstance = null;
	/**
	 * Guards sMapConsumers together with consumer registration in WearableProjectionMap.
	 */
	private static final Object sMutex = new Object();

	/**
	 * Initial value of mLastCompanionData and fallback when serialization fails.
	 */
	private static String EMPTY_COMPANION_DATA = "{}";

	/**
	 * Class-level synchronization creates only one instance; it keeps the application context, so
	 * passing an Activity does not retain that Activity.
	 */
	public static synchronized WearConnection instance(Context context) {
		if (sInstance == null) {
			sInstance = new WearConnection(context.getApplicationContext());
		}
		return sInstance;
	}

	// Construction is made with synchronization.
	private WearConnection(Context context) {
		Log.i(TAG, "WearConnection: creating, companion supported: true");
		mApplicationContext = context.getApplicationContext();
		mVerbose = V4options.verboseMode(mApplicationContext);
		// Super-verbose mode also needs dev mode, so per-key notification logging never appears in
		// ordinary verbose builds.
		if (mVerbose && V4options.devMode(mApplicationContext)) {
			mSuperVerbose = true;
		}
		if (mVerbose) {
			WearableProjectionMap.setVerbose();
		}
		// Without Play services no executor is created and the API is disabled from the start.
		if (!ApiAvailability.isGooglePlayServicesAvailable(mApplicationContext)) {
			Log.i(TAG, "WearConnection: GMS is not available. Disabling the API.");
			mDisableWearAPI = true;
		} else {
			// One thread runs node queries and sends in submission order and keeps blocking awaits
			// off the caller's thread.
			mExecutor = Executors.newFixedThreadPool(1); // single worker thread
		}
	}

	/**
	 * Builds {"COMMAND":"NOTIFICATION", ...} with each extra stored as its toString(); for example
	 * Distance=200 becomes "Distance":"200". Null values are skipped, and an extra named COMMAND
	 * overwrites the marker. A failure on one key is logged and the loop goes on; a failure
	 * outside the loop, such as getExtras() returning null, yields "{}".
	 */
	private String notificationToString(Intent notification) {
		try {
			Set<String> keys = notification.getExtras().keySet();
			JSONObject json = new JSONObject();
			json.put("COMMAND", "NOTIFICATION");
			for (String key : keys) {
				try {
					Serializable val = notification.getSerializableExtra(key);
					if (val == null) continue;
					String valStr = val.toString();
					if (mVerbose && mSuperVerbose)
						Log.i(TAG, "[NOTIFICATION]: \"" + key + "\" = \"" + valStr + "\"");
					json.put(key, valStr);
				} catch (Throwable t) {
					Log.e(TAG, "notificationToString unexpected key exception: ", t);
				}
			}
			return json.toString();
		} catch (Throwable t) {
			Log.e(TAG, "notificationToString exception: ", t);
		}
		return EMPTY_COMPANION_DATA;
	}

	/**
	 * A non-empty payload marks a fresh request from a watch and is passed on as map options. The
	 * node is then registered as a consumer and the current frame is sent to it alone. An empty
	 * frame sends nothing; a non-zero azimuth is appended, so 45.5 gives "/map/put?azimuth=45.5".
	 */
	private void sendMapFrame(final String nodeId, final byte[] options) { // if options is not empty it means new request came from the consumer.
		try {

			// if this is a new request - it cames with map options.
			if (options != null && options.length > 0) {
				String optionsStr = new String(options, StandardCharsets.UTF_8);
				if (!optionsStr.isEmpty() ) {
					WearableProjectionMap.setMapOptions(this, optionsStr);
				}
			}

			// Adding on every call is harmless because the set ignores duplicate ids and later
			// pushes reuse the same id.
			synchronized (sMutex) {
				if (nodeId != null) {
					sMapConsumers.add(nodeId);
					WearableProjectionMap.addConsumer(this);
				}
			}
			WearableProjectionMap.FrameData frameData = WearableProjectionMap.getFrameData(this);
			if (frameData.isEmpty()) {
				if (mVerbose)
					Log.w(TAG, "sendMapFrame: no data to send!");
				return;
			}
			String path = MAP_FRAME_RESPONSE_PATH;
			if (frameData.azimuth() != 0F) {
				path += "?azimuth=" + frameData.azimuth();
			}
			sendMessage(nodeId, path, frameData.imageJpeg());

		} catch (Throwable t) {
			Log.e(TAG, "sendMapFrame exception: ", t);
		}
	}

	/**
	 * Blocks on the connected-node query and is only called from worker-thread tasks.
	 * mNearbyWearables counts only nearby nodes, even when ignoreNearbyFlag keeps distant ones:
	 * with 3 connected nodes and 2 nearby, getNodes(true) returns 3 and stores 2. An
	 * ExecutionException or an unexpected error disables the API; an interruption leaves the flags
	 * and the count as they were.
	 */
	private ArrayList<Node> getNodes(boolean ignoreNearbyFlag) {
		ArrayList<Node> res = new ArrayList<>();
		if (mDisableWearAPI) {
			mNearbyWearables = 0;
			return res;
		}
		int successfullyFoundDevices = 0;
		try {
			List<Node> nodes = Tasks.await(Wearable.getNodeClient(mApplicationContext).getConnectedNodes());
			for (Node node : nodes) {
				if (mVerbose)
					Log.i(TAG, "getNodes(" + ignoreNearbyFlag + ") : " + node.toString());
				if (ignoreNearbyFlag || node.isNearby()) {
					res.add(node);
					if (node.isNearby()) successfullyFoundDevices++;
				} else {
					if (mVerbose)
						Log.i(TAG, "getNodes: skipping not-nearby " + node.toString());
				}
			}
			if (mVerbose && nodes.isEmpty()) {
				Log.i(TAG, "getNodes(" + ignoreNearbyFlag + "): nothing");
			}
			mNearbyWearables = successfullyFoundDevices;
		} catch (ExecutionException e) {
			Log.i(TAG, "getNodes: the API is not availbale on this device.");
			mDisableWearAPI = true;
		} catch (InterruptedException e) {
			Log.w(TAG, "getNodes interrupted: " + e);
		} catch (Throwable t) {
			Log.e(TAG, "getNodes unexpected exception: ", t);
			mDisableWearAPI = true;
		}
		return res;
	}

	private ArrayList<Node> getAllNodes() {
		return getNodes(true);
	}

	private ArrayList<Node> getNearbyNodes() {
		return getNodes(false);
	}

	/**
	 * The first flag picks the capability filter (all or reachable nodes), and the second decides
	 * whether non-nearby results are kept. The nearby counter is written only when the first flag
	 * is false, so getAllNodesWithCompanion, called (true, true) for logging, never changes it.
	 */
	private ArrayList<Node> getNodesWithCompanion(boolean ignoreNearbyFlag, boolean ignoreNearbyFlagForWatches) {
		ArrayList<Node> res = new ArrayList<>();
		if (!isCompanionApiAvailable()) {
			mNearbyWearablesWithCompanion = 0;
			return res;
		}
		int successfullyFoundDevices = 0;
		try {
			// filter: 0 - all nodes, 1 - reachable nodes only
			CapabilityInfo capabilities = Tasks.await(Wearable.getCapabilityClient(mApplicationContext).getCapability("verify_remote_beta_wear_app", ignoreNearbyFlag ? 0 : 1));
			Set<Node> nodes = capabilities.getNodes();
			for (Node node : nodes) {
				if (mVerbose)
					Log.i(TAG, "getNodesWithCompanion (" + ignoreNearbyFlag + ", " + ignoreNearbyFlagForWatches + "): " + node.toString());
				if (node.isNearby()) successfullyFoundDevices++;
				if (ignoreNearbyFlagForWatches || node.isNearby()) {
					res.add(node);
				} else {
					if (mVerbose)
						Log.i(TAG, "getNodesWithCompanion: skipping not-nearby " + node.toString());
				}
			}
			if (mVerbose && nodes.isEmpty()) {
				Log.i(TAG, "getNodesWithCompanion(" + ignoreNearbyFlag + ", " + ignoreNearbyFlagForWatches + "): nothing");
			}
			if (!ignoreNearbyFlag) {
				mNearbyWearablesWithCompanion = successfullyFoundDevices;
			}
		} catch (ExecutionException e) {
			Log.i(TAG, "getNodesWithCompanion: the API is not availbale on this device.");
			mDisableWearAPI = true;
		} catch (InterruptedException e) {
			Log.w(TAG, "getNodesWithCompanion interrupted: " + e);
		} catch (Throwable t) {
			Log.e(TAG, "getNodesWithCompanion unexpected exception: ", t);
			mDisableWearAPI = true;
		}
		return res;
	}

	private ArrayList<Node> getAllNodesWithCompanion() {
		return getNodesWithCompanion(true, true);
	}

	private ArrayList<Node> getNearbyNodesWithCompanion() {
		return getNodesWithCompanion(false, false);
	}

	/**
	 * Subtracts the capability nodes from the nearby nodes using Node.equals through
	 * ArrayList.remove. As a side effect both nearby counters are refreshed.
	 */
	private ArrayList<Node> getNearbyNodesWithoutCompanion() {
		ArrayList<Node> allNearbyNodes = getNearbyNodes();
		if (allNearbyNodes == null) {
			Log.e(TAG, "getNearbyNodesWithoutCompanion: getNearbyNodes returned null");
			return null;
		}
		ArrayList<Node> nodesWithCompanions = getNearbyNodesWithCompanion();
		if (nodesWithCompanions == null) {
			Log.e(TAG, "getNearbyNodesWithoutCompanion: getNearbyNodesWithCompanion returned null");
			return allNearbyNodes;
		}
		for (Node node : nodesWithCompanions) {
			allNearbyNodes.remove(node);
		}
		return allNearbyNodes;
	}

	/**
	 * The worker re-queries nearby companion nodes for every send. A null or empty nodeId sends to
	 * each of them; otherwise only the matching id receives it. If no node matches, nothing is
	 * sent but the counters still drop. A failure on one node is logged and the loop moves on to
	 * the rest.
	 */
	private void sendMessage(String nodeId, String path, byte[] data) {
		if (!isCompanionApiAvailable()) {
			Log.w(TAG, "sendMessage: API is not available!");
			return;
		}
		mPendingMessageCount++;
		// startsWith rather than equals because frame paths may end with an azimuth query.
		if (path.startsWith(MAP_FRAME_RESPONSE_PATH)) {
			mPendingMapFrameCount++;
		}
		if (mVerbose && mSuperVerbose)
			Log.i(TAG, "[IN] Pending messages: " + mPendingMessageCount + "/" + mPendingMapFrameCount);
		final String selectedNodeId = (nodeId != null && !nodeId.isEmpty()) ? nodeId : "*";
		mExecutor.execute(() -> {
			if (mVerbose)
				Log.i(TAG, "sendMessage(" + selectedNodeId + ", \"" + path + "\", " + data.length + " bytes)");
			ArrayList<Node> nodes = getNearbyNodesWithCompanion();
			for (Node node : nodes) {
				try {
					if (nodeId != null && !nodeId.isEmpty() && !node.getId().equals(nodeId)) {
						continue;
					}
					if (mVerbose)
						Log.i(TAG, "sendMessage: do send to \"" + node.getId() + "\"");
					// Blocks until the message client accepts the send; the Integer is the request
					// id it returns.
					Integer result = Tasks.await(Wearable.getMessageClient(mApplicationContext).sendMessage(node.getId(), path, data));
					if (mVerbose)
						Log.i(TAG, "sendMessage: message sent with result=" + result);
				} catch (ExecutionException e) {
					Log.e(TAG, "sendMessage: execution exception: " + e);
				} catch (InterruptedException e) {
					Log.w(TAG, "sendMessage interrupted: " + e);
				} catch (Throwable t) {
					Log.e(TAG, "sendMessage: unexpected exception: ", t);
				}
			}
			mPendingMessageCount--;
			if (path.startsWith(MAP_FRAME_RESPONSE_PATH)) mPendingMapFrameCount--;
			if (mVerbose && mSuperVerbose)
				Log.i(TAG, "[OUT] Pending messages: " + mPendingMessageCount + "/" + mPendingMapFrameCount);
		});
	}

	private void sendMessage(String nodeId, String path, String data) {
		sendMessage(nodeId, path, data.getBytes(StandardCharsets.UTF_8));
	}


	/**
	 * Path-only messages carry an empty payload, never null, so the data.length log line works.
	 */
	private void sendMessage(String nodeId, String path) {
		sendMessage(nodeId, path, new byte[0]);
	}

	/**
	 * A null node id means every nearby node with the companion capability.
	 */
	private void sendMessageToAll(String path, byte[] data) {
		sendMessage(null, path, data);
	}

	private void sendMessageToAll(String path, String data) {
		sendMessage(null, path, data);
	}

	private void sendMessageToAll(String path) {
		sendMessage(null, path);
	}

	/**
	 * Marks the interface as working, registers this object as data, message and capability
	 * listener, logs the nodes in the background, then queues the start message with the first
	 * payload. A failure disables the API but leaves mIsWorking true.
	 */
	private synchronized void startCompanionInterface(String data) {
		if (!isCompanionApiAvailable()) {
			Log.e(TAG, "startCompanionInterface: the API is not available!");
			return;
		}
		Log.i(TAG, "startCompanionInterface");
		mIsWorking = true;

		try {
			Wearable.getDataClient(mApplicationContext).addListener(this);
			Wearable.getMessageClient(mApplicationContext).addListener(this);
			Wearable.getCapabilityClient(mApplicationContext).addListener(this,
					Uri.parse("wear://"),
					1);
			logNodes();
			sendMessageToAll(START_ACTIVITY_PATH, data);
		} catch (Throwable t) {
			Log.e(TAG, "startCompanionInterface exception: ", t);
			mDisableWearAPI = true;
		}
	}

	/**
	 * Package-private, returns this for chaining; callbacks are never removed.
	 */
	WearConnection addUpdateSignals(Runnable update) {
		synchronized (mUpdateSignals) {
			mUpdateSignals.add(update);
		}
		return this;
	}

	/**
	 * Reflects the last completed node query, not a live check.
	 */
	public boolean seenNearbyDevices() {
		return (mNearbyWearables > 0 && !mDisableWearAPI);
	}

	// seenNearbyDevices() && !seenNearbyDevicesWithCompanion() => implies that the corresponding device is off for some reason or it does not have GMS or the app.
	// !seenNearbyDevices() => either the device is off or BT is disabled on phone or watch or it doesn't have GMS at all or it isn't paired.
	public boolean seenNearbyDevicesWithCompanion() {
		return (mNearbyWearablesWithCompanion > 0 && isCompanionApiAvailable());
	}

	// If the API is not around there will be no wearables with companion at all, even though nearby wearables may exist.
	public boolean seenNearbyDevicesWithoutCompanion() {
		// Example: 3 nearby wearables with 1 running the companion gives true.
		return (!mDisableWearAPI && mNearbyWearables > 0 && mNearbyWearables > mNearbyWearablesWithCompanion);
	}

	public boolean isCompanionApiAvailable() {
		return (!mDisableWearAPI);
	}

	public boolean isApiDisabled() { return mDisableWearAPI; }

	/**
	 * The flag is checked again inside the task because it may have flipped between queuing and
	 * running. The node lists ignore the nearby flag; getAllNodes still refreshes
	 * mNearbyWearables, while the capability query leaves the companion counter alone.
	 */
	public void logNodes() {
		try {
			if (mDisableWearAPI) {
				Log.i(TAG, "logNodes: the API is disabled.");
				return;
			}
			mExecutor.execute(() -> {
				if (mDisableWearAPI) {
					Log.i(TAG, "logNodes: the API is disabled.");
					return;
				}
				ArrayList<Node> nodes = getAllNodes();
				for (Node node : nodes) {
					Log.i(TAG, "logNodes: all nodes: " + node.toString());
				}
				if (isCompanionApiAvailable()) {
					ArrayList<Node> nodesWithCompanion = getAllNodesWithCompanion();
					for (Node node : nodesWithCompanion) {
						Log.i(TAG, "logNodes: with companion app: " + node.toString());
					}
				}
			});
		} catch (Throwable t) {
			Log.e(TAG, "logNodes exception: ", t);
		}
	}

	/**
	 * Button intents are rebuilt from extras Button0Caption/Button0Id, Button1..., stopping at the
	 * first missing or empty pair; Button<i>Foreground equal to "1" requests a foreground launch.
	 * Both intent kinds are rebuilt even when the JSON turns out unchanged and nothing is sent.
	 * Synchronized with onMessageReceived, so a tap never sees a half-built list.
	 */
	public synchronized void notifyCompanion(Intent notification, NotificationCreator.IntentCreator tapIntentCreator, NotificationCreator.IntentCreator buttonIntentCreator) {
		if (!isCompanionApiAvailable()) {
			Log.e(TAG, "notifyCompanion: the API is not available!");
			return;
		}

		mButtonIntents.clear();

		if (buttonIntentCreator != null) {
			// Open-ended loop; only the break on a missing caption or id ends it.
			for (int i = 0; ; ++i) {
				final String btnCaption = notification.getStringExtra("Button" + i + "Caption");
				final String btnIntentId = notification.getStringExtra("Button" + i + "Id");
				if (btnCaption == null || btnIntentId == null || btnCaption.isEmpty() || btnIntentId.isEmpty())
					break;
				String bringToForeground = notification.getStringExtra("Button" + i + "Foreground");
				Intent intent = buttonIntentCreator.create(bringToForeground != null && bringToForeground.equals("1"));
				if (intent != null) {
					intent.setPackage(mApplicationContext.getPackageName());
					intent.putExtra("KeepaliveButtonCallback", notification.getStringExtra("Button" + i + "Id"));
					intent.putExtra("BringToForeground", bringToForeground);
				}
				// A null intent is still added so that later buttons keep their indexes.
				mButtonIntents.add(intent);
			}
		}

		if (tapIntentCreator != null) {
			mTapIntent = tapIntentCreator.create(true);
			if (mTapIntent != null) {
				mTapIntent.setPackage(mApplicationContext.getPackageName());
			}
		} else {
			mTapIntent = null;
		}

		String newData = notificationToString(notification);
		// Identical content sends nothing, so repeated notifications do not flood the watches.
		if (mLastCompanionData.equals(newData)) {
			return;
		}
		mLastCompanionData = newData;

		if (!mIsWorking) {
			Log.e(TAG, "notifyCompanion: not working yet - auto-starting...");
			startCompanionInterface(mLastCompanionData);
		} else {
			sendMessageToAll(UPDATE_NOTIFICATION_PATH, mLastCompanionData);
		}
	}

	/**
	 * Skipped unless the last nearby scan found at least one companion watch.
	 */
	public void buzz() {
		if (!isCompanionApiAvailable() || mNearbyWearablesWithCompanion <= 0) return;
		sendMessageToAll(BUZZ_PATH);
	}

	/**
	 * When not working it still sends the stop message but leaves the listeners alone. Otherwise
	 * it clears the payload, the intents and every map subscriber, queues the stop message, then
	 * removes the three listeners.
	 */
	public synchronized void stopCompanionInterface() {
		if (!mIsWorking) {
			Log.i(TAG, "stopCompanionInterface: not working!");
			sendMessageToAll(STOP_ACTIVITY_PATH);
			return;
		}
		Log.i(TAG, "stopCompanionInterface");
		mIsWorking = false;
		mLastCompanionData = EMPTY_COMPANION_DATA;
		mTapIntent = null;
		mButtonIntents.clear();
		cancelMapFrames(null);
		try {
			sendMessageToAll(STOP_ACTIVITY_PATH);
			Wearable.getDataClient(mApplicationContext).removeListener(this);
			Wearable.getMessageClient(mApplicationContext).removeListener(this);
			Wearable.getCapabilityClient(mApplicationContext).removeListener(this);
		} catch (Throwable t) {
			Log.e(TAG, "stopCompanionInterface exception: ", t);
		}
	}

	public void findNodes() { findNodes(null); }

	/**
	 * Copies the registered callbacks under their lock, so additions during a pass do not affect
	 * it, then adds the optional one-off callback.
	 */
	public void findNodes(Runnable update) {
		List<Runnable> updates;
		synchronized (mUpdateSignals) {
			updates = new ArrayList<>(mUpdateSignals);
		}
		if (update != null)
			updates.add(update);
		findNodesImpl(updates);
	}

	/**
	 * On the worker it refreshes both nearby counters before running callbacks, so they read fresh
	 * values. If the API is disabled when queuing, callbacks do not run at all; if it becomes
	 * disabled before the task runs, they run with the old counters. An exception from a callback
	 * disables the API.
	 */
	private void findNodesImpl(List<Runnable> updates) {
		try {
			if (mDisableWearAPI) {
				if (mVerbose)
					Log.i(TAG, "findNodes: API not available");
				return;
			}
			mExecutor.execute(() -> {
				try {
					if (mDisableWearAPI) {
						if (mVerbose)
							Log.i(TAG, "findNodes: API not available");
						for (Runnable update : updates) {
							update.run();
						}
						return;
					}
					getNearbyNodes();
					getNearbyNodesWithCompanion();
					if (mVerbose)
						Log.i(TAG, "findNodes: " + mNearbyWearables + " wearables, " + mNearbyWearablesWithCompanion + " with companion");
					for (Runnable update : updates) {
						update.run();
					}
				} catch (Throwable t) {
					Log.e(TAG, "findNodes runnable exception: ", t);
					mDisableWearAPI = true;
				}
			});
		} catch (Throwable t) {
			Log.e(TAG, "findNodes exception: ", t);
			mDisableWearAPI = true;
		}
	}

	// Asks nearby wearables without the companion app to open the app's store page.
	private void openPlayStoreOnWearDevicesWithoutCompanion() {
		try {
			if (!isCompanionApiAvailable()) {
				Log.w(TAG, "openPlayStoreOnWearDevicesWithoutCompanion: API is not available!");
				return;
			}
			final Context context = mApplicationContext;
			mExecutor.execute(() -> {
				try {
					if (mVerbose)
						Log.i(TAG, "openPlayStoreOnWearDevicesWithoutCompanion");

					// Also refreshes both nearby counters as a side effect.
					ArrayList<Node> nodes = getNearbyNodesWithoutCompanion();
					Log.i(TAG, "openPlayStoreOnWearDevicesWithoutCompanion: found " + nodes.size() + " devices.");
					final Intent intent = new Intent(Intent.ACTION_VIEW)
							.addCategory(Intent.CATEGORY_BROWSABLE)
							.setData(Uri.parse("market://details?id=" + context.getPackageName()));
					for (Node node: nodes) {
						try {
							Log.i(TAG, "openPlayStoreOnWearDevicesWithoutCompanion: sending request to " + node.getId());
							// The result receiver runs on the main looper and only logs; the
							// success line below is written as soon as the call returns, before
							// any result arrives.
							RemoteIntent.startRemoteActivity(context, intent, new ResultReceiver(new Handler(Looper.getMainLooper())) {
								@Override
								public void onReceiveResult(int resultCode, Bundle resultData) {
									Log.i(TAG, "openPlayStoreOnWearDevicesWithoutCompanion: result " + resultCode + " for " + node.getId());
								}
							}, null);
							Log.i(TAG, "openPlayStoreOnWearDevicesWithoutCompanion: success with " + node.getId());
						} catch (CancellationException e) {
							Log.i(TAG, "openPlayStoreOnWearDevicesWithoutCompanion: cancelled on " + node.getId());
						} catch (Throwable t) {
							Log.e(TAG, "openPlayStoreOnWearDevicesWithoutCompanion remote activity helper exception on node " + node.getId() + ": ", t);
						}
					}
				} catch (Throwable t) {
					Log.e(TAG, "openPlayStoreOnWearDevicesWithoutCompanion worker thread exception: ", t);
				}
			});
		} catch (Throwable t) {
			Log.e(TAG, "openPlayStoreOnWearDevicesWithoutCompanion main body exception: ", t);
		}
	}

	/**
	 * Re-counting nodes here also runs every registered update callback.
	 */
	@Override
	public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
		try {
			Log.i(TAG, "onCapabilityChanged: " + capabilityInfo);
			findNodes();
		} catch (Throwable t) {
			Log.e(TAG, "onCapabilityChanged exception: ", t);
		}
	}

	@Override
	public void onDataChanged(DataEventBuffer dataEvents) {
		try {
			Log.i(TAG, "onDataChanged: " + dataEvents);
			for (DataEvent e: dataEvents) {
				if (e.getType() == 1) { // changed
					Log.i(TAG, "Changed: " + e.getDataItem().toString());
				} else if (e.getType() == 2) { // deleted
					Log.i(TAG, "Deleted: " + e.getDataItem().toString());
				} else {
					Log.i(TAG, "onDataChanged type " + e.getType() + ": " + e.getDataItem().toString());
				}
			}
		} catch (Throwable t) {
			Log.e(TAG, "onDataChanged exception: ", t);
		}
	}

	/**
	 * Synchronized with notifyCompanion and stopCompanionInterface, so the intents and the last
	 * payload it reads are never half-updated. Watch button N broadcasts mButtonIntents[N-1], and
	 * the size checks cover notifications with fewer buttons. Repeat, ping, version and map
	 * replies go only to the sending node; each handled path returns, and any other path is
	 * logged.
	 */
	@Override
	public synchronized void onMessageReceived(MessageEvent messageEvent) {
		try {
			String path = messageEvent.getPath();
			String nodeId = messageEvent.getSourceNodeId();

			Log.i(TAG, "onMessageReceived: a message from watch was received from " + nodeId + ":" + messageEvent.getRequestId() + " " + path);

			// MESSAGES FROM THE COMPANION TO THE MOBILE
			if (path.equals(NOTIFICATION_TAP_PATH)) {
				Log.i(TAG, "onMessageReceived: tap");
				if (mTapIntent != null) {
					mApplicationContext.sendBroadcast(mTapIntent);
				} else {
					Log.w(TAG, "onMessageReceived: tap intent not set!");
				}
				return;
			} else if (path.equals(NOTIFICATION_BUTTON1_PATH)) {
				Log.i(TAG, "onMessageReceived: button 1");
				if (mButtonIntents.size() >= 1 && mButtonIntents.get(0) != null) {
					mApplicationContext.sendBroadcast(mButtonIntents.get(0));
				} else {
					Log.w(TAG, "onMessageReceived: button 1 intent is not set!");
				}
				return;
			} else if (path.equals(NOTIFICATION_BUTTON2_PATH)) {
				Log.i(TAG, "onMessageReceived: button 2");
				if (mButtonIntents.size() >= 2 && mButtonIntents.get(1) != null) {
					mApplicationContext.sendBroadcast(mButtonIntents.get(1));
				} else {
					Log.w(TAG, "onMessageReceived: button 2 intent is not set!");
				}
				return;
			} else if (path.equals(NOTIFICATION_BUTTON3_PATH)) {
				Log.i(TAG, "onMessageReceived: button 3");
				if (mButtonIntents.size() >= 3 && mButtonIntents.get(2) != null) {
					mApplicationContext.sendBroadcast(mButtonIntents.get(2));
				} else {
					Log.w(TAG, "onMessageReceived: button 3 intent is not set!");
				}
				return;
			} else if (path.equals(NOTIFICATION_REPEAT_PATH)) {
				if (mVerbose)
					Log.i(TAG, "onMessageReceived: data repeat request");
				sendMessage(nodeId, UPDATE_NOTIFICATION_PATH, mLastCompanionData);
				return;
			} else if (path.equals(PING_PATH)) {
				if (mVerbose)
					Log.i(TAG, "onMessageReceived: ping");
				sendMessage(nodeId, PONG_PATH);
				return;
			} else if (path.equals("PONG")) {
				if (mVerbose)
					Log.i(TAG, "onMessageReceived: pong");
				return;
			} else if (path.equals(NOOP_PATH)) {
				if (mVerbose)
					Log.i(TAG, "onMessageReceived: noop");
				return;
			} else if (path.equals(API_VERSION_REQUEST_PATH)) {
				if (mVerbose)
					Log.i(TAG, "onMessageReceived: api version");
				sendMessage(nodeId, API_VERSION_RESPONSE_PATH, MY_API_VERSION);
				return;
			} else if (path.equals(MAP_FRAME_REQUEST_PATH)) {
				if (mVerbose)
					Log.i(TAG, "onMessageReceived: map frames request");
				// The message payload becomes the map options; an empty payload only re-registers
				// the node and sends the current frame.
				sendMapFrame(nodeId, messageEvent.getData());
				return;
			} else if (path.equals(MAP_FRAME_CANCEL_PATH)) {
				if (mVerbose)
					Log.i(TAG, "onMessageReceived: map frames cancelled");
				cancelMapFrames(nodeId);
				return;
			} else if (path.equals(AZIMUTH_PATH)) {
				if (mVerbose)
					Log.i(TAG, "onMessageReceived: azimuth");
				WearableProjectionMap.setWatchAzimuth(this, messageEvent.getData());
				return;
			}
			Log.w(TAG, "onMessageReceived: unknown path: " + path);
		} catch (Throwable t) {
			Log.e(TAG, "onMessageReceived exception: ", t);
		}
	}

	/**
	 * A null nodeId removes all subscribers. This instance is unregistered from
	 * WearableProjectionMap only when no subscriber remains: with {A, B}, cancelling A leaves one
	 * node and keeps the registration.
	 */
	private void cancelMapFrames(String nodeId) {
		synchronized (sMutex) {
			if (nodeId == null) {
				Log.i(TAG, "cancelMapFrames for all");
				sMapConsumers.clear();
			} else {
				Log.i(TAG, "cancelMapFrames for node " + nodeId);
				sMapConsumers.remove(nodeId);
			}
			if (sMapConsumers.isEmpty()) {
				Log.i(TAG, "cancelMapFrames: no more map consumer nodes");
				WearableProjectionMap.removeConsumer(this);
			} else {
				Log.i(TAG, "cancelMapFrames: still " + sMapConsumers.size() + " conmsumer nodes");
			}
		}
	}

	/**
	 * Posts to the main looper and sends the current frame to each subscribed node. sendMapFrame
	 * takes sMutex again inside this loop, which works because Java monitors are reentrant.
	 */
	@Override
	public void onNewMapFrame(@NonNull Context context) {
		Handler handler = new Handler(context.getMainLooper());
		handler.post(() -> {
			synchronized (sMutex) {
				for (String consumer : sMapConsumers) {
					sendMapFrame(consumer, null);
				}
			}
		});
	}

	@Override
	public int pendingMapFrameCount(Context context) {
		return mPendingMapFrameCount;
	}

	@Override
	public boolean otherMessagesConnectionOverload(@NonNull Context context) {
		return (mPendingMessageCount > 1);
	}
}
