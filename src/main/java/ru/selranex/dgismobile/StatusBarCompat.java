/*
 * Declares an empty abstract class with no members, state or behavior.
 */
package ru.selranex.dgismobile;

public abstract class StatusBarCompat {
}
