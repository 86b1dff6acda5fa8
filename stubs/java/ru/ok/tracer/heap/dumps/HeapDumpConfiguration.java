/* Stand-in for OK Tracer (ru.ok.tracer, not served by any registry here): only the members this app calls. Nothing is uploaded. */
package ru.ok.tracer.heap.dumps;

import ru.ok.tracer.TracerConfiguration;

/**
 * Holds whether this tracer feature was enabled on the builder.
 */
public final class HeapDumpConfiguration implements TracerConfiguration {
    private final boolean mEnabled;

    private HeapDumpConfiguration(boolean enabled) {
        mEnabled = enabled;
    }

    public static final class Builder {
        private boolean mEnabled = false;

        public Builder setEnabled(boolean enabled) {
            mEnabled = enabled;
            return this;
        }

        public HeapDumpConfiguration build() {
            return new HeapDumpConfiguration(mEnabled);
        }
    }
}
