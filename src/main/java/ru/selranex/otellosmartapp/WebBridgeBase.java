/*
 * Declares an empty abstract base type with no members or behaviour.
 */
package ru.selranex.otellosmartapp;

public abstract class WebBridgeBase {}
