/*
 * Wraps one item in an unmodifiable one-element list; a null item throws.
 */
package ru.selranex.dgismobile;

import java.util.List;

public abstract class SingleItemLists {
  public static List singleItemList(Object item) {
    return ImmutableLists.toUnmodifiableList(new Object[] { item });
  }
}
