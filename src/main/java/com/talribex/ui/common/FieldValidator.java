/*
 * Base for field validators: by default every string is valid and the hint is a general localized
 * message, while subclasses narrow the check and convert text to its typed value.
 */
package com.talribex.ui.common;

import com.talribex.common.I18NHelper;

public abstract class FieldValidator {
    protected String validString = I18NHelper.getUIString("fieldvalidator_valid_value");

    protected boolean isValid(String str) {
        return true;
    }

    protected String getValidString() {
        return validString;
    }

    protected abstract Object getNativeValue(String str);
}
