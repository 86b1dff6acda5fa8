/*
 * Base class that stores one string as rawValue; the two-argument constructor ignores its int.
 */
package app.di;

public abstract class StringEnumBase {
    public final String rawValue;

    public StringEnumBase(String str, int i) {
        this(str);
    }

    public StringEnumBase(String str) {
        this.rawValue = str;
    }
}
