/* Stand-in for OK Tracer (ru.ok.tracer, not served by any registry here): only the members this app calls. Nothing is uploaded. */
package ru.ok.tracer;

/**
 * Holds the core settings that were set on the builder.
 */
public final class CoreTracerConfiguration implements TracerConfiguration {
    private final boolean mDebugUpload;

    private CoreTracerConfiguration(boolean debugUpload) {
        mDebugUpload = debugUpload;
    }

    public static final class Builder {
        private boolean mDebugUpload = false;

        public Builder setDebugUpload(boolean debugUpload) {
            mDebugUpload = debugUpload;
            return this;
        }

        public CoreTracerConfiguration build() {
            return new CoreTracerConfiguration(mDebugUpload);
        }
    }
}
