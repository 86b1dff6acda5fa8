/* Stand-in for Google Tag Manager v4 (com.google.android.gms:play-services-tagmanager; not served by any registry here): only the members this app calls. */
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Result;

/** Holds the current container of a load; getStatus() tells whether the load worked. */
public interface ContainerHolder extends Result {
    /** The loaded container, or null when the load failed. */
    Container getContainer();

    /** The listener is told whenever a newer container becomes available. */
    void setContainerAvailableListener(ContainerAvailableListener listener);

    interface ContainerAvailableListener {
        void onContainerAvailable(ContainerHolder containerHolder, String containerVersion);
    }
}
