/*
 * Provides the free message limit check, where counts up to 10,000 pass, and a paid-feature query
 * that never throws.
 */
package com.talribex.common;

public class MessageLimitValidator {

  public static void validateFreeMessageLimit(long messageCount) throws Exception {
    if ( messageCount <= 10000L ) {
      return;
    }
    throw I18NHelper.createException("umessages", "commonui_free_message_limit_exceeded", I18NHelper.formatLong(10000L));
  }

  public static boolean paidFeaturesAvailable() {
    try {
      return Environment.getEnv().paidFeaturesAvailable();
    } catch ( NullPointerException ex ) {
      return false;
    }
  }

  private MessageLimitValidator() {
  }
}
