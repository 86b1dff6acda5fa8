/* Stand-in for OK Tracer (ru.ok.tracer, not served by any registry here): only the members this app calls. Nothing is uploaded. */
package ru.ok.tracer.profiler.systrace;

import ru.ok.tracer.TracerConfiguration;

/**
 * Holds whether this tracer feature was enabled on the builder.
 */
public final class SystraceProfilerConfiguration implements TracerConfiguration {
    private final boolean mEnabled;

    private SystraceProfilerConfiguration(boolean enabled) {
        mEnabled = enabled;
    }

    public static final class Builder {
        private boolean mEnabled = false;

        public Builder setEnabled(boolean enabled) {
            mEnabled = enabled;
            return this;
        }

        public SystraceProfilerConfiguration build() {
            return new SystraceProfilerConfiguration(mEnabled);
        }
    }
}
