/*
 * Shared Unicode bullet and star symbols, both bare and padded with a space on each side, for
 * building display text.
 */
package ru.selranex.car.templates;

public class Symbols
{
    public static final String BULLET = "\u2022";
    public static final String BULLET_SPACED = " " + BULLET + " ";

    public static final String STAR = "\u2605";
    public static final String STAR_SPACED = " " + STAR + " ";
}
