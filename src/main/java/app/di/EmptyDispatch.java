package app.di;

/**
 * The dispatch that does nothing, held by AppGlobals.emptyDispatch.
 */
public final class EmptyDispatch {
    public static final EmptyDispatch instance = new EmptyDispatch();

    /**
     * The constructor is private, so instance is the only object of this class.
     */
    private EmptyDispatch() {
    }
}
