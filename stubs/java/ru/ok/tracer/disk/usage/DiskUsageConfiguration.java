/* Stand-in for OK Tracer (ru.ok.tracer, not served by any registry here): only the members this app calls. Nothing is uploaded. */
package ru.ok.tracer.disk.usage;

import ru.ok.tracer.TracerConfiguration;

/**
 * Holds the disk-usage check settings that were set on the builder.
 */
public final class DiskUsageConfiguration implements TracerConfiguration {
    private final boolean mEnabled;
    private final int mProbability;
    private final long mInterestingSize;
    private final String[] mExcludePaths;

    private DiskUsageConfiguration(boolean enabled, int probability, long interestingSize, String[] excludePaths) {
        mEnabled = enabled;
        mProbability = probability;
        mInterestingSize = interestingSize;
        mExcludePaths = excludePaths;
    }

    public static final class Builder {
        private boolean mEnabled = false;
        private int mProbability = 0;
        private long mInterestingSize = 0L;
        private String[] mExcludePaths = new String[0];

        public Builder setEnabled(boolean enabled) {
            mEnabled = enabled;
            return this;
        }

        public Builder setProbability(int probability) {
            mProbability = probability;
            return this;
        }

        public Builder setInterestingSize(long interestingSize) {
            mInterestingSize = interestingSize;
            return this;
        }

        public Builder setExcludePath(String[] excludePaths) {
            mExcludePaths = excludePaths == null ? new String[0] : excludePaths.clone();
            return this;
        }

        public DiskUsageConfiguration build() {
            return new DiskUsageConfiguration(mEnabled, mProbability, mInterestingSize, mExcludePaths);
        }
    }
}
