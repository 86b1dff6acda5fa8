/*
 * Empty interface with no methods; implementing it adds no behavior.
 */
package app.di;

public interface ComponentMarker {
}
