/*
 * Base class for read-only property panels of ksqlDB objects. addField adds a label and a disabled
 * validating field as one GridBagLayout row and returns the field so subclasses can fill it in
 * later.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.ui.common.StringValidator;
import com.talribex.ui.common.ValidatingField;

import java.awt.GridBagConstraints;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * ksqlDB object properties panel base.
 */
abstract class KsqlPropertiesPanel extends JPanel {

    /**
     * Callers pass their shared constraints. The label takes one cell and the field ends the row,
     * so gridwidth is left at REMAINDER when this returns.
     */
    protected ValidatingField addField(JPanel panel, GridBagConstraints constraints, String labelKey) {
        ValidatingField field = new ValidatingField(new StringValidator(0, 4096, true));
        field.setEnabled(false);
        constraints.gridwidth = 1;
        panel.add(new JLabel(I18NHelper.getUIString(labelKey)), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(field, constraints);
        return field;
    }
}
