/*
 * Declares an empty abstract class with no fields or methods.
 */
package ru.selranex.ble;

public abstract class BleAdapterBase {
}
