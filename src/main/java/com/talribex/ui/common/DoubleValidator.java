/*
 * Checks that text is a finite decimal number inside an inclusive range and converts it to a
 * Double, with empty text accepted or rejected by a flag.
 */
package com.talribex.ui.common;

import com.talribex.common.I18NHelper;

public class DoubleValidator extends FieldValidator {
    protected double minValue;
    protected double maxValue;
    protected boolean emptyAllowed = false;

    public DoubleValidator(boolean emptyAllowed) {
        // Spans the whole finite double range, so only emptiness, parseability and finiteness are
        // checked.
        this(-Double.MAX_VALUE, Double.MAX_VALUE, emptyAllowed);
    }

    public DoubleValidator(double minValue, double maxValue, boolean emptyAllowed) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.emptyAllowed = emptyAllowed;
    }

    @Override
    protected boolean isValid(String str) {
        if (str.length() < 1)
            return emptyAllowed;
        double v;

        try {
            v = Double.parseDouble(str);
        } catch (NumberFormatException ex) {
            return false;
        }

        // parseDouble accepts text such as "NaN" or "Infinity", and an overflow such as "1e400"
        // becomes infinite; all of these are rejected here.
        if (!Double.isFinite(v))
            return false;

        return ((v >= minValue) && (v <= maxValue));
    }

    @Override
    protected Object getNativeValue(String str) {
        // Empty text gives null only when empty is allowed; otherwise it fails to parse and yields
        // 0.0, as does any other unparseable text.
        if ((str.length() < 1) && emptyAllowed)
            return null;

        try {
            return Double.parseDouble(str);
        } catch (NumberFormatException ex) {
            return 0.0;
        }
    }

    @Override
    protected String getValidString() {
        return I18NHelper.getUIString("doublevalidator_valid_string", minValue, maxValue);
    }
}
