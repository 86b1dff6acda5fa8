/*
 * Declares an abstract class with no members, so it adds no behavior.
 */
package ru.selranex.dgismobile;

public abstract class EmptyAbstractBase {
}
