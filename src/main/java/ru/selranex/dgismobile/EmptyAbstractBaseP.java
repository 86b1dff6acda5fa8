/*
 * Declares an abstract class with no members, usable only as a base class.
 */
package ru.selranex.dgismobile;

public abstract class EmptyAbstractBaseP {
}
