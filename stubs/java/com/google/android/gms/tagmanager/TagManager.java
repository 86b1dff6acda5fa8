/* Stand-in for Google Tag Manager v4 (com.google.android.gms:play-services-tagmanager; not served by any registry here): only the members this app calls. */
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide Tag Manager. No container is ever downloaded here: a load hands back the default
 * container bundled as a raw resource. Its binary format is not read, so the default container
 * is empty (no tags, macros or rules) and pushes to the data layer fire nothing.
 */
public class TagManager {
    private static TagManager instance;

    private final Context context;
    private final DataLayer dataLayer = new DataLayer();

    private TagManager(Context context) {
        this.context = context;
    }

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new TagManager(app != null ? app : context);
        }
        return instance;
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }

    /**
     * Loads the container: the bundled default container read from the raw resource
     * {@code defaultContainerResourceId}. The holder's status is a success when that resource
     * can be read, and an error (with no container) when it cannot.
     */
    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId,
                                                                      int defaultContainerResourceId) {
        ContainerHolderImpl holder;
        try (InputStream in = context.getResources().openRawResource(defaultContainerResourceId)) {
            byte[] buf = new byte[8192];
            while (in.read(buf) != -1) {
                // The format cannot be parsed here; reading only checks the resource is there.
            }
            holder = new ContainerHolderImpl(new Status(CommonStatusCodes.SUCCESS),
                    new Container(containerId, true));
        } catch (Resources.NotFoundException | IOException e) {
            holder = new ContainerHolderImpl(new Status(CommonStatusCodes.ERROR,
                    "Default container resource " + defaultContainerResourceId + " not readable: " + e),
                    null);
        }
        return new LoadedResult(holder);
    }

    /** A holder whose container never changes, since no newer container is ever downloaded. */
    private static final class ContainerHolderImpl implements ContainerHolder {
        private final Status status;
        private final Container container;
        private ContainerAvailableListener listener;

        ContainerHolderImpl(Status status, Container container) {
            this.status = status;
            this.container = container;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        @Override
        public Container getContainer() {
            return container;
        }

        @Override
        public synchronized void setContainerAvailableListener(ContainerAvailableListener listener) {
            this.listener = listener;
        }
    }

    /**
     * A PendingResult that is complete from the start. A result callback runs on the looper of the
     * thread that sets it (right away when that thread has no looper); a cancelled result calls
     * nothing.
     */
    private static final class LoadedResult extends PendingResult<ContainerHolder> {
        private final ContainerHolder result;
        private volatile boolean canceled;

        LoadedResult(ContainerHolder result) {
            this.result = result;
        }

        @Override
        public ContainerHolder await() {
            // No main-thread check here; Play services' await throws IllegalStateException when
            // called on the UI thread.
            return result;
        }

        @Override
        public ContainerHolder await(long time, TimeUnit unit) {
            return result;
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public void setResultCallback(ResultCallback<? super ContainerHolder> callback) {
            // Each call delivers the result again here; Play services throws IllegalStateException
            // once a result has been consumed.
            if (canceled || callback == null) {
                return;
            }
            Looper looper = Looper.myLooper();
            if (looper == null) {
                callback.onResult(result);
            } else {
                new Handler(looper).post(() -> {
                    if (!canceled) {
                        callback.onResult(result);
                    }
                });
            }
        }

        @Override
        public void setResultCallback(ResultCallback<? super ContainerHolder> callback, long time,
                                      TimeUnit unit) {
            // The result is already there, so the timeout can never run out.
            setResultCallback(callback);
        }
    }
}
