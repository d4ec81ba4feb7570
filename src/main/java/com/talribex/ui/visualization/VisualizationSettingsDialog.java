/*
 * Shows a modal window that wraps a VisualizationSettingsEditor, with Cancel and Save buttons.
 * Save asks the editor to save, and only if that succeeds sets saved and closes; an exception
 * keeps the dialog open and shows its message. Cancel, Save and the window's close box all go
 * through close, which stores the dialog's size and position under one key before disposing.
 * Callers can read saved and getSettings once the dialog has closed.
 */
package com.talribex.ui.visualization;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.ui.MessageDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

class VisualizationSettingsDialog extends JDialog {

    private static final String DIALOG_KEY = "topic_visualization_settings";

    private final VisualizationSettingsEditor settingsEditor;
    /**
     * Set only after the editor has saved without error; it stays false on cancel or on closing
     * the window.
     */
    boolean saved;

    VisualizationSettingsDialog(Frame parent, VisualizationSettings currentSettings) {
        super(parent, I18NHelper.getUIString("visualization_settings_title"), true);

        this.settingsEditor = new VisualizationSettingsEditor(currentSettings);
        this.saved = false;

        init();
        // Stored geometry is applied after the components are added, with 520 by 420 as the
        // fallback size.
        Environment.getEnv().getUserSettings().loadDialog(this, DIALOG_KEY, 0.35, parent, new Dimension(520, 420));
    }

    private void init() {
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setLayout(new BorderLayout());

        add(this.settingsEditor, BorderLayout.CENTER);
        add(createButtonPanel(), BorderLayout.SOUTH);

        // Closing through the window's close box also takes the close path, so the geometry is
        // stored in that case too.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
    }

    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton cancelButton = new JButton(I18NHelper.getUIString("commonui_cancel"));
        JButton saveButton = new JButton(I18NHelper.getUIString("commonui_save"));

        cancelButton.addActionListener(evt -> close());
        saveButton.addActionListener(evt -> save());

        panel.add(cancelButton);
        panel.add(saveButton);

        return panel;
    }

    private void save() {
        try {
            this.settingsEditor.save();
            this.saved = true;
            close();
        } catch (Exception e) {
            // Validation messages from the editor reach the user here, and the dialog stays open
            // for correction.
            MessageDialog.showErrorDialog(this, e.getMessage(), "commonui_error");
        }
    }

    private void close() {
        Environment.getEnv().getUserSettings().saveDialog(DIALOG_KEY, this);
        dispose();
    }

    /**
     * Delegates to the editor, so the result reflects whatever the editor holds at the time of the
     * call.
     */
    VisualizationSettings getSettings() {
        return this.settingsEditor.getSettings();
    }
}
