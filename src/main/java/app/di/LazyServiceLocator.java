package app.di;

public abstract class LazyServiceLocator {

    /**
     * Created on first getValue under a lock, so concurrent callers share one instance.
     */
    public static final c8.i_2 lazyService =
            c8.j_2.a(c8.m_2.SYNCHRONIZED, DependencyResolver3.instance);

    /**
     * Casts the lazy value. A different stored type throws ClassCastException here.
     */
    public static ElkUseCases getService() {
        return (ElkUseCases) lazyService.getValue();
    }
}
