/*
 * Defines a singleton-style type that passes a fixed string and 0 to StringEnumBase and prints
 * itself as PROM.
 */
package app.di;

public final class PromType extends StringEnumBase {
    public static final PromType instance = new PromType();

    public PromType() {
        super("6148523063484d364c7939705a43357a596d56794c6e4a314c3239705a474d3d", 0);
    }


    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Any two PromType objects compare equal, and the constant hashCode keeps that consistent.
        return obj instanceof PromType;
    }

    @Override
    public final int hashCode() {
        return -1924354805;
    }

    @Override
    public final String toString() {
        return "PROM";
    }
}
