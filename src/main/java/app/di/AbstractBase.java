/*
 * Empty base class; the int constructor ignores its argument and calls the no-argument one.
 */
package app.di;

public abstract class AbstractBase {
    public AbstractBase(int i) {
        this();
    }

    public AbstractBase() {}
}
