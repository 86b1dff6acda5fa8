/* Stand-in for OK Tracer (ru.ok.tracer, not served by any registry here): only the members this app calls. Nothing is uploaded. */
package ru.ok.tracer.crash.report;

import ru.ok.tracer.TracerConfiguration;

/**
 * Holds the crash-report settings that were set on the builder.
 */
public final class CrashReportConfiguration implements TracerConfiguration {
    private final boolean mEnabled;
    private final boolean mNativeEnabled;
    private final boolean mSendAnr;

    private CrashReportConfiguration(boolean enabled, boolean nativeEnabled, boolean sendAnr) {
        mEnabled = enabled;
        mNativeEnabled = nativeEnabled;
        mSendAnr = sendAnr;
    }

    public static final class Builder {
        private boolean mEnabled = false;
        private boolean mNativeEnabled = false;
        private boolean mSendAnr = false;

        public Builder setEnabled(boolean enabled) {
            mEnabled = enabled;
            return this;
        }

        public Builder setNativeEnabled(boolean nativeEnabled) {
            mNativeEnabled = nativeEnabled;
            return this;
        }

        public Builder setSendAnr(boolean sendAnr) {
            mSendAnr = sendAnr;
            return this;
        }

        public CrashReportConfiguration build() {
            return new CrashReportConfiguration(mEnabled, mNativeEnabled, mSendAnr);
        }
    }
}
