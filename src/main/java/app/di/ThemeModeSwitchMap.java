/*
 * Maps each ThemeMode ordinal to a case number: AUTO to 1, DARK to 2, LIGHT to 3. Any other
 * ordinal stays 0. If a named constant is missing at runtime, NoSuchFieldError is caught and that
 * slot is left at 0 instead of failing.
 */
package app.di;

public abstract class ThemeModeSwitchMap {
    public static final int[] $SwitchMap$theme$ThemeMode;

    static {
        int[] iArr = new int[ThemeMode.values().length];
        try {
            iArr[ThemeMode.AUTO.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ThemeMode.DARK.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            iArr[ThemeMode.LIGHT.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
        $SwitchMap$theme$ThemeMode = iArr;
    }
}
