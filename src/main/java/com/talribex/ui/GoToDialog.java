/*
 * Modal "go to" dialog for picking line or position mode and entering a target. Each mode
 * remembers its own text: the single field shows the selected mode's text, and the other mode's
 * text waits in a field until the radio selection changes. Label texts come from a caller's
 * LabelProvider. OK builds an Options candidate and closes only if the caller's Validator accepts
 * it. showDialog blocks until the dialog goes away and returns the accepted Options, or null when
 * it is closed any other way.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class GoToDialog extends JDialog {

    private final JRadioButton lineButton;
    private final JRadioButton positionButton;
    private final JTextField targetField;
    private final JLabel currentLabel;
    private final JLabel currentValueLabel;
    private final JLabel targetLabel;
    private final JLabel maxLabel;
    private final JLabel maxValueLabel;
    private final LabelProvider labelProvider;
    private final Validator validator;
    /**
     * Holds the text for whichever mode is not shown; the shown mode's text lives only in
     * targetField until a switch.
     */
    private String lineText;
    private String positionText;
    private Options options;

    public GoToDialog(Component parent, String positionLabel, boolean initialLine, String initialLineText, String initialPositionText,
                      LabelProvider labelProvider, Validator validator) {
        // APPLICATION_MODAL makes setVisible(true) in showDialog block and keeps input from the
        // application's other windows.
        super(SwingUtilities.getWindowAncestor(parent), I18NHelper.getUIString("hexviewerpanel_go_to_title"), Dialog.ModalityType.APPLICATION_MODAL);
        this.labelProvider = labelProvider;
        this.validator = validator;
        lineText = initialLineText == null ? "" : initialLineText;
        positionText = initialPositionText == null ? "" : initialPositionText;
        lineButton = new JRadioButton(I18NHelper.getUIString("hexviewerpanel_line"), initialLine);
        positionButton = new JRadioButton(positionLabel, false == initialLine);
        // The field starts with the text of the mode selected at start.
        targetField = new JTextField(initialLine ? lineText : positionText, 10);
        currentLabel = new JLabel();
        currentValueLabel = new JLabel();
        targetLabel = new JLabel();
        maxLabel = new JLabel();
        maxValueLabel = new JLabel();

        setContentPane(createContentPanel());
        // Escape disposes without setting options, so showDialog returns null.
        getRootPane().registerKeyboardAction(e -> dispose(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        pack();
        setLocationRelativeTo(parent);
        // Focus is requested only once the window has opened, since a component can only take
        // focus in a showing window.
        installInitialFocus(targetField);
    }

    public Options showDialog() {
        setVisible(true);
        // options stays null unless accept succeeded.
        return options;
    }

    private JPanel createContentPanel() {
        JPanel formPanel = new JPanel(new GridBagLayout());
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JPanel contentPanel = new JPanel(new BorderLayout());
        ButtonGroup group = new ButtonGroup();
        JButton okButton = new JButton(I18NHelper.getUIString("commonui_ok"));
        JButton cancelButton = new JButton(I18NHelper.getUIString("commonui_cancel"));
        // row advances only after the right-hand cell, so each label pairs with its value on one
        // row. Rows run radios, current, target, max.
        int row = 0;

        group.add(lineButton);
        group.add(positionButton);

        formPanel.add(lineButton, new GridBagConstraints(0, row, 1, 1, 0.01, 0.3, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 8, 20), 0, 0));
        formPanel.add(positionButton, new GridBagConstraints(1, row++, 2, 1, 0.01, 0.3, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 8, 2), 0, 0));
        formPanel.add(currentLabel, new GridBagConstraints(0, row, 2, 1, 0.01, 0.3, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 12), 0, 0));
        // The weightx of 1.0 lets the value column take any extra width.
        formPanel.add(currentValueLabel, new GridBagConstraints(2, row++, 1, 1, 1.0, 0.3, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        formPanel.add(targetLabel, new GridBagConstraints(0, row, 2, 1, 0.01, 0.3, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 12), 0, 0));
        formPanel.add(targetField, new GridBagConstraints(2, row++, 1, 1, 1.0, 0.3, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        formPanel.add(maxLabel, new GridBagConstraints(0, row, 2, 1, 0.01, 0.3, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 12), 0, 0));
        formPanel.add(maxValueLabel, new GridBagConstraints(2, row, 1, 1, 1.0, 0.3, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));

        lineButton.addItemListener(e -> {
            // Before the field switches to line text, the current text is kept as position text;
            // the position button mirrors this. Both listeners act only when their button becomes
            // selected, so clicking the already selected button again leaves the field as it is.
            if (e.getStateChange() != ItemEvent.SELECTED) {
                return;
            }
            positionText = targetField.getText();
            targetField.setText(lineText);
            updateLabels();
        });
        positionButton.addItemListener(e -> {
            if (e.getStateChange() != ItemEvent.SELECTED) {
                return;
            }
            lineText = targetField.getText();
            targetField.setText(positionText);
            updateLabels();
        });
        okButton.addActionListener(e -> accept());
        cancelButton.addActionListener(e -> dispose());
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        contentPanel.add(formPanel, BorderLayout.CENTER);
        contentPanel.add(buttonPanel, BorderLayout.SOUTH);
        contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // Enter in the dialog triggers OK.
        getRootPane().setDefaultButton(okButton);
        // Fills the labels before pack() in the constructor, so the layout is sized with real
        // texts.
        updateLabels();
        return contentPanel;
    }

    /**
     * Each of the five labels is asked for afresh with the current mode, so the provider decides
     * all wording.
     */
    private void updateLabels() {
        boolean line = lineButton.isSelected();
        currentLabel.setText(labelProvider.getCurrentLabel(line));
        currentValueLabel.setText(labelProvider.getCurrentValue(line));
        targetLabel.setText(labelProvider.getTargetLabel(line));
        maxLabel.setText(labelProvider.getMaxLabel(line));
        maxValueLabel.setText(labelProvider.getMaxValue(line));
    }

    private void accept() {
        // Options trims the text, so the validator sees " 42 " as "42".
        Options candidate = new Options(lineButton.isSelected(), targetField.getText());
        if (false == validator.accept(candidate)) {
            // A rejected value keeps the dialog open, with the text reselected for retyping.
            focusTextField(targetField);
            return;
        }

        options = candidate;
        dispose();
    }

    private void installInitialFocus(JTextField textField) {
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                focusTextField(textField);
            }
        });
    }

    private void focusTextField(JTextField textField) {
        // Deferred so focus and selection run after the current event has finished.
        SwingUtilities.invokeLater(() -> {
            textField.requestFocusInWindow();
            textField.selectAll();
        });
    }

    /**
     * Each method gets true for line mode and false for position mode.
     */
    public interface LabelProvider {
        String getCurrentLabel(boolean line);
        String getCurrentValue(boolean line);
        String getTargetLabel(boolean line);
        String getMaxLabel(boolean line);
        String getMaxValue(boolean line);
    }

    public interface Validator {
        boolean accept(Options options);
    }

    /**
     * Immutable result; value is never null and is already trimmed.
     */
    public static class Options {
        private final boolean line;
        private final String value;

        public Options(boolean line, String value) {
            this.line = line;
            this.value = value == null ? "" : value.trim();
        }

        public boolean isLine() {
            return line;
        }

        public String getValue() {
            return value;
        }
    }
}
