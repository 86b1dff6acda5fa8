/* Stand-in for OK Tracer (ru.ok.tracer, not served by any registry here): only the members this app calls. Nothing is uploaded. */
package ru.ok.tracer.profiler.sampling;

import ru.ok.tracer.TracerConfiguration;

/**
 * Holds whether this tracer feature was enabled on the builder.
 */
public final class SamplingProfilerConfiguration implements TracerConfiguration {
    private final boolean mEnabled;

    private SamplingProfilerConfiguration(boolean enabled) {
        mEnabled = enabled;
    }

    public static final class Builder {
        private boolean mEnabled = false;

        public Builder setEnabled(boolean enabled) {
            mEnabled = enabled;
            return this;
        }

        public SamplingProfilerConfiguration build() {
            return new SamplingProfilerConfiguration(mEnabled);
        }
    }
}
