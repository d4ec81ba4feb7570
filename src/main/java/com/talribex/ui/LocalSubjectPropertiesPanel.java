/*
 * Shows a local subject's name, type and creation time in three read-only labeled fields inside a
 * titled box. A Delete button below them passes the currently held subject to the main frame for
 * deletion. setSubject replaces the held subject and rewrites all three fields. A null subject
 * clears the fields.
 */
package com.talribex.ui;

import com.talribex.common.DateUtils;
import com.talribex.common.I18NHelper;
import com.talribex.model.LocalSubject;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel displaying general properties of local subject.
 */

class LocalSubjectPropertiesPanel extends JPanel {

    /**
     * Set only by setSubject and read when Delete is clicked. It is null until the first
     * setSubject call.
     */
    private LocalSubject subject;
    private final JTextField subjectField;
    private final JTextField typeField;
    private final JTextField createdField;

    /**
     * Default constructor.
     */

    LocalSubjectPropertiesPanel() {
        JPanel panel = new JPanel( new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        panel.setBorder( BorderFactory.createTitledBorder( I18NHelper.getUIString( "commonui_general")));

        c.weightx = 1.0;
        c.weighty = 0.01;
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets( 2, 2, 2, 2);
        // Each addTextField call appends one label-and-field row, so the order of these calls sets
        // the row order.
        subjectField = addTextField( panel, c, "commonui_subject");
        typeField = addTextField( panel, c, "commonui_type");
        createdField = addTextField( panel, c, "commonui_timestamp");

        JPanel buttons = new JPanel( new FlowLayout( FlowLayout.RIGHT, 10, 3));

        JButton deleteButton = new JButton( I18NHelper.getUIString( "commonui_delete"));
        // The lambda reads the field at click time, not at construction, so it deletes whichever
        // subject is on display when the button is pressed.
        deleteButton.addActionListener( e -> MainFrame.getInstance().deleteLocalSubject( subject));
        buttons.add( deleteButton);

        setLayout( new BorderLayout());
        add( panel, BorderLayout.NORTH);
        add( buttons, BorderLayout.SOUTH);
    }

    /**
     * Sets subject to be displayed.
     *
     * @param subject subject to be displayed.
     */

    void setSubject( LocalSubject subject) {
        this.subject = subject;

        // Each field gets an empty string when the subject is null, so switching to no subject
        // leaves no stale values.
        subjectField.setText( subject == null ? "" : subject.getSubject());
        typeField.setText( subject == null ? "" : subject.getSubjectType());
        // The creation time is converted to display text by DateUtils.dateString.
        createdField.setText( subject == null ? "" : DateUtils.dateString( subject.getCreated()));
    }

    /**
     * Auxilary method to create new row in a grid bag layout.
     *
     * @param panel target panel.
     *
     * @param c layout constraints.
     *
     * @param label name of the property.
     *
     * @return created read-only text field.
     */

    private JTextField addTextField( JPanel panel, GridBagConstraints c, String label) {
        // The label takes a single cell. The field's REMAINDER width then closes the row, so each
        // call yields exactly one row. The shared constraints are left with gridwidth REMAINDER
        // afterwards.
        c.gridwidth = 1;
        panel.add( new JLabel( I18NHelper.getUIString( label)), c);

        c.gridwidth = GridBagConstraints.REMAINDER;
        JTextField field = new JTextField();
        // The fields are display-only. The user can select and copy the text but cannot edit it.
        field.setEditable( false);
        panel.add( field, c);

        return field;
    }

}
