/*
 * Hosts a VisualizationSettingsEditor filled from the inherited settings through
 * DefaultVisualizationSettings.load. check calls the editor's save, so any exception it throws
 * fails the check. save writes the editor's current settings back through
 * DefaultVisualizationSettings.save.
 */
package com.talribex.ui.settings;

import com.talribex.ui.visualization.DefaultVisualizationSettings;
import com.talribex.ui.visualization.VisualizationSettingsEditor;

import java.awt.BorderLayout;

public class VisualizationSettingsPanel extends SettingsPanel {
    private final VisualizationSettingsEditor settingsEditor;

    public VisualizationSettingsPanel() {
        settingsEditor = new VisualizationSettingsEditor(DefaultVisualizationSettings.load(this.settings));

        setLayout(new BorderLayout());
        add(settingsEditor, BorderLayout.CENTER);
    }

    @Override
    public void check() throws Exception {
        settingsEditor.save();
    }

    @Override
    public void save() throws Exception {
        DefaultVisualizationSettings.save(this.settings, settingsEditor.getSettings());
    }
}
