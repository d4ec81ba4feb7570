/*
 * Holds a partition's first and last offsets, marking it empty when they are equal.
 */
package com.talribex.model;

public class OffsetInfo {

  public static final int OFFSET_UNKNOWN = -1;
  private long first;
  private long last;
  private boolean empty;

  public OffsetInfo(long first, long last) {
    this.first = first;
    this.last = last;
    this.empty = (first == last);
  }

  public boolean isEmpty() {
    return empty;
  }

  public long getFirst() {
    return first;
  }

  public long getLast() {
    return last;
  }

  /**
   * Last minus first: offsets 10 and 25 give 15; an empty range gives 0.
   */
  public long getSize() {
    if (empty) {
      return 0;
    } else {
      return getLast() - getFirst();
    }
  }

  public String toString() {
    return "OffsetInfo{" + first + " -> " + last + "}";
  }
}
