/*
 * Modal dialog that edits the auto.offset.reset query property of one KsqlDB instance. The
 * constructor builds the form from the instance's current value. OK writes the selection back into
 * the instance, saves all ksqlDB settings through the environment and then closes. Cancel or
 * Escape closes without touching the instance. If saving throws, the dialog stays open and shows
 * the exception.
 */
package com.talribex.ui;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.common.KsqlDB;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class KsqlSettingsDialog extends JDialog {
    
    private final KsqlDB ksqlDB;

    private JComboBox<String> autoOffsetResetCombo;
    
    
    public KsqlSettingsDialog(Frame parent, KsqlDB ksqlDB) {
        super(parent, I18NHelper.getUIString("settingsdialog_title"), true);
        this.ksqlDB = ksqlDB;
        init();
        // The size is set after pack, so the fixed 420x180 overrides the packed preferred size.
        pack();
        setSize(new Dimension(420, 180));
        setLocationRelativeTo(parent);       
    }

    protected void init() {
        JPanel settingsPanel = new JPanel(new GridBagLayout());
        settingsPanel.setBorder(BorderFactory.createTitledBorder(
                I18NHelper.getUIString("ksqldbsqlpanel_query_properties")));
        
        GridBagConstraints constraints = new GridBagConstraints();
        
        autoOffsetResetCombo = new JComboBox<>(new String[] {
            "latest", "earliest"
        });
        // If the stored value is neither "latest" nor "earliest", this non-editable combo keeps
        // its current selection, so the first entry stays selected.
        autoOffsetResetCombo.setSelectedItem(ksqlDB.getAutoOffsetReset());
        // Keeps the combo's natural height but fixes its width at 120 pixels.
        autoOffsetResetCombo.setPreferredSize(new Dimension(120, 
                autoOffsetResetCombo.getPreferredSize().height));
        
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 0;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.insets = new Insets(8, 8, 8, 8);
        settingsPanel.add(new JLabel("auto.offset.reset"), constraints);
        
        constraints.gridx = 1;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // This empty label has weight 1 in the middle column and absorbs the extra width. That
        // pushes the combo to the right edge while the property label stays at the left.
        settingsPanel.add(new JLabel(""), constraints);
        
        constraints.gridx = 2;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        settingsPanel.add(autoOffsetResetCombo, constraints);

        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.gridwidth = 3;
        constraints.weighty = 1;
        constraints.fill = GridBagConstraints.BOTH;
        // A filler row spans all three columns and carries vertical weight, so it takes the
        // leftover height and the first row stays at the top.
        settingsPanel.add(new JLabel(""), constraints);
        
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));
        JButton okButton = new JButton(I18NHelper.getUIString("settingsdialog_okbutton"));
        JButton cancelButton = new JButton(I18NHelper.getUIString("settingsdialog_cancelbutton"));
        
        okButton.addActionListener(e -> save());
        cancelButton.addActionListener(e -> dispose());

        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        // Escape is bound on key release for the whole window and closes the dialog the same way
        // Cancel does.
        getRootPane().registerKeyboardAction((e) -> dispose(),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true),
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(settingsPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    }

    protected void save() {
        try {
            // The instance is changed before persisting. If saving throws, the in-memory value
            // already holds the new selection while the dialog stays open.
            ksqlDB.setAutoOffsetReset((String) autoOffsetResetCombo.getSelectedItem());
            Environment.getEnv().saveKsqlDBSettings();
            dispose();
        } catch (Exception ex) {
            MessageDialog.showExceptionDialog(this, ex,
                    "settingsdialog_error_saving");
        }
    }
}
