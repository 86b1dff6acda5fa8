/*
 * Declares an empty abstract type with no members that cannot be instantiated.
 */
package ru.selranex.qsdk;

public abstract class EmptyTypeN {}
