/*
 * Stores a fixed string as rawValue through StringEnumBase. All instances are equal and share one
 * hash. It prints "IFT" but never equals IftApiSource, because equals checks the class.
 */
package app.di;

public final class IftWebSource extends StringEnumBase {
    public static final IftWebSource instance = new IftWebSource();

    public IftWebSource() {
        super("6148523063484d364c7939705a4331705a6e517563324a6c63693579645339766157526a", 0);
    }

    @Override
    public final boolean equals(Object obj) {
        return this == obj || (obj instanceof IftWebSource);
    }

    @Override
    public final int hashCode() {
        return 2016126924;
    }

    @Override
    public final String toString() {
        return "IFT";
    }
}
