/*
 * Declares an empty abstract class with no fields or methods.
 */
package ru.selranex.friendsonmap.data.platform;

public abstract class PlatformBluetooth {}
