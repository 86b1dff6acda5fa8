/*
 * Declares one callback that takes a back-button flag and returns a boolean.
 */
package ru.selranex.dgismobile;

public interface OutsideClickHandler {
    boolean handleOutsideClick(boolean isBackPressedButton);
}
