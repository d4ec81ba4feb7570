package com.talribex.ui;

import ca.odell.glazedlists.TextFilterator;
import ca.odell.glazedlists.swing.TextComponentMatcherEditor;

import java.awt.Color;
import java.util.regex.Pattern;

import javax.swing.text.JTextComponent;

/**
 * Used by text editors that hold regular expressions.  If the regular expression is not valid
 * the background of the entry field is painted light red to show the user that the
 * expression is invalid
 */

public class SafeRegexTextComponentMatcherEditor<E> extends TextComponentMatcherEditor<E> {
    /**
     * Background shown while the filter text is not a valid regex.
     */
    private static Color INVALID_BACKGROUND_COLOR = new Color(250, 180, 174);  //RGB light red
    private Color validBackgroundColor;
    private JTextComponent comp;

    public SafeRegexTextComponentMatcherEditor(JTextComponent textComponent, TextFilterator<E> textFilterator) {
        super(textComponent, textFilterator);
        this.comp = textComponent;
        // The starting background is kept so it can be put back once the regex is valid again.
        this.validBackgroundColor = textComponent.getBackground();
    }

    public void setFilterText(String[] newFilters) {
        // In regex mode, an invalid pattern is dropped and the last valid filter stays in effect.
        if ((getMode() == TextComponentMatcherEditor.REGULAR_EXPRESSION) && (!isSafe(newFilters))) {
            return;
        }
        super.setFilterText(newFilters);
    }

    public boolean isSafe(String[] newFilters) {
        // Null input or more than one filter string is not checked and counts as valid. Only a
        // single string is compiled.
        if ((null == newFilters) || (newFilters.length != 1)) {
            return true;
        }
        String regex = newFilters[0];
        try {
            // compiling an invalid regex throws a runtime exception
            if (regex.length() > 0) {
                Pattern.compile(regex);
            }
        } catch (Exception e)  {
            comp.setBackground(INVALID_BACKGROUND_COLOR);
            return false;
        }
        comp.setBackground(validBackgroundColor);
        return true;
    }
}
