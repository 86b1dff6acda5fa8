package ru.selranex.statistic;

import com.google.android.gms.tagmanager.ContainerHolder;

/**
 * Keeps the Tag Manager container holder of the last container load for the whole process.
 */
public class ContainerHolderSingleton {
    /**
     * Volatile so that a holder stored on one thread is seen by readers on others; each later load
     * replaces it.
     */
    private static volatile ContainerHolder containerHolder;

    private ContainerHolderSingleton() {
    }

    /** The holder stored last, or null before the first load has finished. */
    public static ContainerHolder getContainerHolder() {
        return containerHolder;
    }

    public static void setContainerHolder(ContainerHolder holder) {
        containerHolder = holder;
    }
}
