/*
 * Empty abstract class with no members, so subclasses inherit nothing from it.
 */
package ru.selranex.dgismobile;

public abstract class EmptyAbstractBaseT {
}
