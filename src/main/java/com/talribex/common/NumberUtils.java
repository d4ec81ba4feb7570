/*
 * Compares two boxed Long values null-safely; two nulls are equal.
 */
package com.talribex.common;

import java.util.Objects;

public class NumberUtils {

  public static boolean safeEquals(Long left, Long right) {
    return Objects.equals(left, right);
  }
}
