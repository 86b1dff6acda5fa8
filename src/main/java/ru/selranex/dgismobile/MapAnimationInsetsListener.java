package ru.selranex.dgismobile;

/**
 * Receives inset values during window-inset animations, with calls when an animation starts and
 * ends.
 */
interface MapAnimationInsetsListener {
  void onInsetsChanged(int systemTop, int systemBottom, int displayCutoutLeft, int navigationTop, int displayCutoutRight, int navigationBottom);
  void onAnimationEnded();
  void onAnimationStarted();
}
