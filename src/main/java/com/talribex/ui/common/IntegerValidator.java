package com.talribex.ui.common;

import com.talribex.common.I18NHelper;

/**
 * Validator for integer values within a range.
 */
public class IntegerValidator extends FieldValidator {

    /**
     * Both bounds are inclusive.
     */
    protected int minValue, maxValue;
    protected boolean emptyAllowed = false;

    /**
     * Constructor.
     *
     * @param fEmptyAllowed Empty allowed
     */
    public IntegerValidator(boolean fEmptyAllowed) {
        this(Integer.MIN_VALUE, Integer.MAX_VALUE, fEmptyAllowed);
    }

    /**
     * Constructor.
     *
     * @param iMinValue Minimum value
     * @param iMaxValue Maximum value
     * @param fEmptyAllowed Empty allowed
     */
    public IntegerValidator(int iMinValue, int iMaxValue, boolean fEmptyAllowed) {
        minValue = iMinValue;
        maxValue = iMaxValue;
        emptyAllowed = fEmptyAllowed;
    }

    /**
     * Determine whether or not the string is a valid string.
     *
     * @param str String
     * @return Whether the string is valid
     */
    @Override
    protected boolean isValid(String str) {
        int value = 0;

        // An empty string is valid only when emptyAllowed is set; it never reaches parsing.
        if (str.length() < 1) {
            return emptyAllowed;
        }

        try {
            // Leading or trailing spaces and out-of-int-range text fail parsing and count as
            // invalid.
            value = Integer.parseInt(str);
        } catch (NumberFormatException ex) {
            return false;
        }

        if (value >= minValue && value <= maxValue) {
            return true;
        }

        return false;
    }

    /**
     * Get the native value of the string.
     *
     * @param str String
     * @return Native value
     */
    @Override
    protected Object getNativeValue(String str) {
        // Unparsable text, including an empty string, yields 0.
        try {
            return new Integer(str);
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    /**
     * Return the valid range string.
     *
     * @return Valid range helper string
     */
    @Override
    protected String getValidString() {
        return I18NHelper.getUIString("integervalidator_valid_string", minValue, maxValue);
    }
}
