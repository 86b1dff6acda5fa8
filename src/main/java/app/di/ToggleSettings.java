/*
 * Holds four boolean feature toggles as an immutable value that is compared, hashed and printed
 * field by field. Companion.serializer() returns ToggleSettingsSerializer.INSTANCE for
 * kotlinx.serialization. Three constructors build it: from all four values directly, from a
 * seenFields mask with per-field defaults, or from two values plus a defaults mask.
 */
package app.di;

import kotlinx.serialization.KSerializer;
import org.jetbrains.annotations.NotNull;

public final class ToggleSettings {
    @NotNull
    public static final ToggleSettingsCompanion Companion = new ToggleSettingsCompanion();

    /**
     * The companion the serialization plugin would give a Kotlin class: hands out its serializer.
     */
    public static final class ToggleSettingsCompanion {
        @NotNull
        public final KSerializer<ToggleSettings> serializer() {
            return ToggleSettingsSerializer.INSTANCE;
        }
    }

    public final boolean sidWebViewEnabled;

    public final boolean sidDOIDC2AppEnabled;

    public final boolean sidAppTokenEnabled;

    public final boolean app2appDialogEnabled;

    // Values whose bit is not set in seenFields take their defaults.
    public ToggleSettings(int seenFields, boolean sidWebViewEnabled, boolean sidDOIDC2AppEnabled,
            boolean sidAppTokenEnabled, boolean app2appDialogEnabled) {
        // Defaults are false, true, true and false in field order. Example: seenFields = 5 keeps
        // sidWebViewEnabled and sidAppTokenEnabled from the arguments, sets sidDOIDC2AppEnabled to
        // true and sets app2appDialogEnabled to false.
        if ((seenFields & 1) == 0) {
            this.sidWebViewEnabled = false;
        } else {
            this.sidWebViewEnabled = sidWebViewEnabled;
        }
        if ((seenFields & 2) == 0) {
            this.sidDOIDC2AppEnabled = true;
        } else {
            this.sidDOIDC2AppEnabled = sidDOIDC2AppEnabled;
        }
        if ((seenFields & 4) == 0) {
            this.sidAppTokenEnabled = true;
        } else {
            this.sidAppTokenEnabled = sidAppTokenEnabled;
        }
        if ((seenFields & 8) == 0) {
            this.app2appDialogEnabled = false;
        } else {
            this.app2appDialogEnabled = app2appDialogEnabled;
        }
    }

    public final boolean getSidWebViewEnabled() {
        return this.sidWebViewEnabled;
    }

    public ToggleSettings(boolean z, boolean z2, boolean z3, boolean z4) {
        this.sidWebViewEnabled = z;
        this.sidDOIDC2AppEnabled = z2;
        this.sidAppTokenEnabled = z3;
        this.app2appDialogEnabled = z4;
    }

    // Bits of defaults mark the arguments that take their default values.
    public ToggleSettings(boolean z, boolean z4, int defaults) {
        // The middle two values come from the mask alone: defaults = 6 gives (z, true, true, z4),
        // and defaults = 0 gives (z, false, false, z4). Bit values 1 and 8 force z and z4 to
        // false.
        this((defaults & 1) != 0 ? false : z, (defaults & 2) != 0, (defaults & 4) != 0, (defaults & 8) != 0 ? false : z4);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ToggleSettings)) {
            return false;
        }
        ToggleSettings toggleSettings = (ToggleSettings) obj;
        // Instances are equal only when all four flags match; since the class is final, there are
        // no subclasses to compare.
        if (this.sidWebViewEnabled != toggleSettings.sidWebViewEnabled) {
            return false;
        }
        if (this.sidDOIDC2AppEnabled != toggleSettings.sidDOIDC2AppEnabled) {
            return false;
        }
        if (this.sidAppTokenEnabled != toggleSettings.sidAppTokenEnabled) {
            return false;
        }
        return this.app2appDialogEnabled == toggleSettings.app2appDialogEnabled;
    }

    @Override
    public final int hashCode() {
        // Folds the four flags in field order with multiplier 31; when all are true this gives
        // ((1·31+1)·31+1)·31+1 = 30784.
        return (((((this.sidWebViewEnabled ? 1 : 0) * 31) + (this.sidDOIDC2AppEnabled ? 1 : 0)) * 31) + (this.sidAppTokenEnabled ? 1 : 0)) * 31 + (this.app2appDialogEnabled ? 1 : 0);
    }

    @Override
    public final String toString() {
        // The printed label is Toggles rather than the class name, so the output reads
        // Toggles(...).
        return "Toggles(sidWebViewEnabled=" + this.sidWebViewEnabled + ", sidDOIDC2AppEnabled=" + this.sidDOIDC2AppEnabled + ", sidAppTokenEnabled=" + this.sidAppTokenEnabled + ", app2appDialogEnabled=" + this.app2appDialogEnabled + ')';
    }
}
