/*
 * Starts Tag Manager at launch: it pushes an openScreen event, then loads the container
 * asynchronously, preferring a non-default one, with a bundled raw resource as the default. When
 * the load succeeds within the timeout, the holder goes to ContainerHolderSingleton and custom
 * macro and tag callbacks are registered on the container. The same callbacks are registered again
 * on each container that later becomes available. A launch event is then pushed from a background
 * thread. The only shared state is a weak reference to the context given to initialize, which the
 * launch push reads later.
 */
package ru.selranex.statistic;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ru.selranex.logging.Log;

public class GoogleTagManager {

    private final static String TAG = "Grym/GoogleTagManager";
    private final static String GTM_CONTAINER_ID = "GTM-NV6GTX";
    private final static String GTM_SCREEN_NAME = "DGisMainScreen";
    private final static String GTM_EVENT_LAUNCH = "DGisAndroidLaunch";
    /**
     * Held weakly so this static field does not keep the context alive; pushLaunchEvent reads it
     * and skips the event if it has been cleared.
     */
    private static WeakReference<Context> weakReferenceContext = null;

    /**
     * Must run before pushLaunchEvent can find a context; each call replaces the stored reference
     * and starts another container load.
     */
    public static void initialize(final Context context) {
        try {
            weakReferenceContext = new WeakReference<>(context);
            Log.i(TAG, "initialize: creating TagManager instance...");
            TagManager tagManager = TagManager.getInstance(context);

            // Push an event that the main screen was opened
            DataLayer dataLayer = tagManager.getDataLayer();
            dataLayer.pushEvent("openScreen", DataLayer.mapOf(
                    "screenName", GTM_SCREEN_NAME
            ));

            PendingResult<ContainerHolder> pendingResult =
                    tagManager.loadContainerPreferNonDefault(GTM_CONTAINER_ID,
                            ru.selranex.reslib.R.raw.gtm_nv6gtx);
            // The callback runs when the result is ready or after 5 seconds; if the wait expires,
            // the status is not a success and only the error is logged.
            pendingResult.setResultCallback(new ResultCallback<ContainerHolder>() {
                @Override
                public void onResult(ContainerHolder containerHolder) {
                    try {
                        Log.i(TAG, "onResult...");
                        // The holder is stored before the status check, so the singleton may hold
                        // a holder whose container did not load.
                        ContainerHolderSingleton.setContainerHolder(containerHolder);
                        Container container = containerHolder.getContainer();
                        if (!containerHolder.getStatus().isSuccess()) {
                            Log.e(TAG, "onResult: Failed to load container.");
                        } else {
                            Log.i(TAG, "onResult: Containter loaded successfully. " +
                                    "isDefault = " + container.isDefault());
                            ContainerHolderSingleton.setContainerHolder(containerHolder);
                            // Callbacks go on the current container now, and the listener
                            // registers them on any container that becomes available later, since
                            // each new container needs its own registrations.
                            ContainerLoadedCallback.registerCallbacksForContainer(container);
                            containerHolder.setContainerAvailableListener(
                                    new ContainerLoadedCallback());

                            // The launch event is pushed off the callback thread; pushLaunchEvent
                            // catches its own errors, so this catch is a second guard.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        pushLaunchEvent();
                                    } catch (Throwable th) {
                                        Log.e(TAG, "onResult => pushLaunchEvent exception: " + th);
                                    }
                                }
                            }).start();

                            Log.i(TAG, "onResult: done.");
                        }
                    } catch (Throwable th) {
                        Log.e(TAG, "onResult exception: " + th);
                    }
                }
            }, 5, TimeUnit.SECONDS);
            Log.i(TAG, "initialize: done without exceptions.");
        } catch (Throwable th) {
            Log.e(TAG, "GoogleTagManager init exception: " + th);
        }
    }

    /**
     * Pushes the launch event with the same screen name as openScreen, using the context saved by
     * initialize. If initialize never ran or the context was collected, nothing is pushed and only
     * a message is logged.
     */
    private static void pushLaunchEvent() {
        try {
            Log.i(TAG, "pushLaunchEvent...");
            if (null==weakReferenceContext) {
                Log.w(TAG, "weakReferenceContext: null reference.");
            } else {
                Context context = weakReferenceContext.get();
                try {
                    if (context == null) {
                        Log.e(TAG, "pushLaunchEvent: Context is already destroyed." +
                                " Is main activity dead? Launch event will not be count.");
                        return;
                    }
                    TagManager tagManager = TagManager.getInstance(context);
                    DataLayer dataLayer = tagManager.getDataLayer();
                    dataLayer.push(DataLayer.mapOf(
                            "event", GTM_EVENT_LAUNCH,
                            "screenName", GTM_SCREEN_NAME
                    ));
                } catch (Throwable th) {
                    Log.e(TAG, "GoogleTagManager launch event exception: ", th);
                }
                Log.i(TAG, "pushLaunchEvent: done.");
            }
        } catch (OutOfMemoryError err) {
            Log.e(TAG, "pushLaunchEvent: OutOfMemoryError exception: " + err);
        } catch (Throwable th) {
            Log.e(TAG, "pushLaunchEvent: exception: ", th);
        }
    }

    private static class ContainerLoadedCallback implements ContainerHolder.ContainerAvailableListener {
        @Override
        public void onContainerAvailable(ContainerHolder containerHolder, String containerVersion) {
            Log.i(TAG, "onContainerAvailable");
            // We load each container when it becomes available.
            Container container = containerHolder.getContainer();
            registerCallbacksForContainer(container);
        }

        /**
         * Binds both macro names to separate CustomMacroCallback instances, so the increment
         * counter is not shared with the mod handler.
         */
        public static void registerCallbacksForContainer(Container container) {
            Log.i(TAG, "registerCallbacksForContainer");
            // Register two custom function call macros to the container.
            container.registerFunctionCallMacroCallback("increment", new CustomMacroCallback());
            container.registerFunctionCallMacroCallback("mod", new CustomMacroCallback());
            // Register a custom function call tag to the container.
            container.registerFunctionCallTagCallback("custom_tag", new CustomTagCallback());

        }

    }

    /**
     * numCalls belongs to one instance, so the increment count is per registration and restarts
     * for every container registered.
     */
    private static class CustomMacroCallback implements Container.FunctionCallMacroCallback {
        private int numCalls = 0;

        @Override
        public Object getValue(String name, Map<String, Object> parameters) {
            Log.d(TAG, "getValue: name = " + name + ", params = " + parameters);
            String errorMessage;

            Number res;
            if ("increment".equals(name)) {
                // Pre-increment: the first call returns 1, the second 2, and so on.
                res = ++numCalls;
            } else if ("mod".equals(name)) {
                // Expects key1 as a Long and key2 as a numeric String; for key1=17 and key2="5"
                // the result is 17 % 5 = 2. A missing or differently typed parameter, or key2 of
                // "0", throws.
                long key1 = (Long)parameters.get("key1");
                int key2 = Integer.valueOf((String) parameters.get("key2"));
                res = key1 % key2;
            } else {
                errorMessage = "Custom macro name: " + name + " is not supported.";
                throw new IllegalArgumentException(errorMessage);
            }
            return res;
        }
    }

    private static class CustomTagCallback implements Container.FunctionCallTagCallback {
        @Override
        public void execute(String tagName, Map<String, Object> parameters) {
            // The code for firing this custom tag.
            Log.i(TAG, "Custom function call tag :" + tagName + " is fired.");
        }
    }

}
