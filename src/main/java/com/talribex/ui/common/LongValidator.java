package com.talribex.ui.common;

import com.talribex.common.I18NHelper;

/**
 * Validator for long values within a range.
 */
public class LongValidator extends FieldValidator {

    /**
     * Both bounds are inclusive.
     */
    protected long minValue, maxValue;
    protected boolean emptyAllowed = false;

    /**
     * Constructor.
     *
     * @param fEmptyAllowed Empty allowed
     */
    public LongValidator(boolean fEmptyAllowed) {
        this(Long.MIN_VALUE, Long.MAX_VALUE, fEmptyAllowed);
    }

    /**
     * Constructor.
     *
     * @param iMinValue Minimum value
     * @param iMaxValue Maximum value
     * @param fEmptyAllowed Empty allowed
     */
    public LongValidator(long iMinValue, long iMaxValue, boolean fEmptyAllowed) {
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
        long value = 0;

        // An empty string is valid only when emptyAllowed is set; it never reaches parsing.
        if (str.length() < 1) {
            return emptyAllowed;
        }

        try {
            value = Long.parseLong(str);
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
        // Unparsable text, including an empty string, yields an Integer 0 (not a Long) through
        // autoboxing.
        try {
            return new Long(str);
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
        return I18NHelper.getUIString("longvalidator_valid_string", minValue, maxValue);
    }
}
