/*
 * Stores a fixed string as rawValue, and the 0 is ignored by the base. All instances are equal,
 * share one constant hash code and print as "PSI".
 */
package app.di;

public final class PsiSource extends StringEnumBase {
    public static final PsiSource instance = new PsiSource();

    public PsiSource() {
        super("6148523063484d364c7939705a43317763326b7563324a6c63693579645339766157526a", 0);
    }

    @Override
    public final boolean equals(Object obj) {
        return this == obj || (obj instanceof PsiSource);
    }

    @Override
    public final int hashCode() {
        return 2016134043;
    }

    @Override
    public final String toString() {
        return "PSI";
    }
}
