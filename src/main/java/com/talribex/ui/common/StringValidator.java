/*
 * Checks field text against an inclusive length range, optionally accepting empty text, and passes
 * the text through unchanged as its value.
 */
package com.talribex.ui.common;

import com.talribex.common.I18NHelper;

public class StringValidator extends FieldValidator
{
  private int minLength;
  private int maxLength;
  private boolean emptyAllowed = false;

  public StringValidator(int minLength, int maxLength)
  {
    this(minLength, maxLength, false);
  }

  public StringValidator(int minLength, int maxLength, boolean emptyAllowed)
  {
    this.minLength = minLength;
    this.maxLength = maxLength;
    this.emptyAllowed = emptyAllowed;
  }

  protected String getValidString()
  {
    return I18NHelper.getUIString("stringvalidator_valid_string", minLength, maxLength);
  }
  
  protected boolean isValid(String str)
  {
    // Empty or null text passes only when allowed, even if minLength is above zero.
    if(emptyAllowed && (null == str || str.length() == 0))
      return true;
    // Both bounds are inclusive: with 2 and 4, "ab" and "abcd" pass while "a" and "abcde" fail.
    if(str.length() >= minLength && str.length() <= maxLength)
      return true;
    return false;
  }

  protected Object getNativeValue(String str)
  {
    return str;
  }

}
