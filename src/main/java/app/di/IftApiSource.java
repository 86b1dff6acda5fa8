/*
 * Every instance of this class equals every other, has one fixed hash code and prints as "IFT";
 * the 0 passed to the base constructor is ignored.
 */
package app.di;

public final class IftApiSource extends AbstractBase {
    public static final IftApiSource instance = new IftApiSource();

    public IftApiSource() {
        super(0);
    }

    @Override
    public final boolean equals(Object obj) {
        return this == obj || (obj instanceof IftApiSource);
    }

    @Override
    public final int hashCode() {
        return 948482985;
    }

    @Override
    public final String toString() {
        return "IFT";
    }
}
