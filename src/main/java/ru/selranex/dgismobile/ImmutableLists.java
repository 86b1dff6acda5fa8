/*
 * Copies an array into a new list and returns it as a read-only view.
 */
package ru.selranex.dgismobile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public abstract class ImmutableLists {
  public static List toUnmodifiableList(Object[] source) {
    List result = new ArrayList(source.length);

    for (Object element : source) {
      // A null element throws NullPointerException, so no list is returned once any element is
      // null.
      result.add(Objects.requireNonNull(element));
    }

    return Collections.unmodifiableList(result);
  }
}
