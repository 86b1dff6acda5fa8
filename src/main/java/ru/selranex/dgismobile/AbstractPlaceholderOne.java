/*
 * Declares an empty abstract class with no members or behaviour.
 */
package ru.selranex.dgismobile;

public abstract class AbstractPlaceholderOne {}
