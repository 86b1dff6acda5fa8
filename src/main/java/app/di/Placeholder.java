/*
 * Declares an empty final class with no fields, state or methods.
 */
package app.di;

public final class Placeholder {}
