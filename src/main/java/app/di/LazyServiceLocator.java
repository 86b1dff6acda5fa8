/*
 * Hands out one shared ElkUseCases, built by DependencyResolver3 on first use; SYNCHRONIZED mode
 * lets only one thread build it.
 */
package app.di;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

public abstract class LazyServiceLocator {

    public static final Lazy lazyService =
            LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, DependencyResolver3.INSTANCE);

    public static ElkUseCases getService() {
        return (ElkUseCases) lazyService.getValue();
    }
}
