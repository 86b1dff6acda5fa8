/*
 * Abstract base type with no members, state or behaviour.
 */
package ru.selranex.hms;

public abstract class HmsBase {
}
