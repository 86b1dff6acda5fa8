/*
 * Declares an empty abstract class with no fields, constructors or methods.
 */
package ru.selranex.dgismobile;

public abstract class ReservedBaseV {
}
