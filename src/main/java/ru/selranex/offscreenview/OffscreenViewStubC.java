/*
 * Declares an abstract class with no members, so it can only be instantiated through a subclass.
 */
package ru.selranex.offscreenview;

public abstract class OffscreenViewStubC {
}
