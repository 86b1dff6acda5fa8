package ru.selranex.dgismobile;

/**
 * Receives applied window insets as six integer values: top, bottom, edges.
 */
interface MapInsetsListener {
  void onInsetsChanged(int systemTop, int systemBottom, int displayCutoutLeft, int navigationTop, int displayCutoutRight, int navigationBottom);
}
