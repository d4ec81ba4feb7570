/*
 * Read-only detail view of one Kafka Connect plugin: class, type and version appear in disabled
 * fields on a single Properties tab and are filled by setPlugin. Passing null clears all three
 * fields.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.KafkaConnectPlugin;
import com.talribex.ui.common.SoloTabbedPane;
import com.talribex.ui.common.StringValidator;
import com.talribex.ui.common.ValidatingField;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class KafkaConnectPluginContentPanel
    extends JPanel
{
    protected Frame parentFrame;

    protected ValidatingField classField;
    protected ValidatingField typeField;
    protected ValidatingField versionField;

    /**
     * Localized tab title, taken from the same key the server panel uses.
     */
    public static final String PROPERTIES = I18NHelper.getUIString("servercontentpanel_properties_tab");

    public KafkaConnectPluginContentPanel(final Frame parent)
    {
        this.parentFrame = parent;

        init();
    }

    protected void init()
    {
        final GridBagConstraints constraints = new GridBagConstraints();

        final JPanel generalPanel = new JPanel(new GridBagLayout());
        generalPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_general")));

        constraints.weightx = 1.0;
        constraints.weighty = 0.01;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(2, 2, 2, 2);

        // Each field is disabled, so it only displays values; validators allow empty text, up to
        // 4096 characters for the class and 255 for type and version.
        classField = new ValidatingField(new StringValidator(0, 4096, true));
        classField.setEnabled(false);
        constraints.gridwidth = 1;
        generalPanel.add(new JLabel(I18NHelper.getUIString("commonui_class")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        generalPanel.add(classField, constraints);

        typeField = new ValidatingField(new StringValidator(0, 255, true));
        typeField.setEnabled(false);
        constraints.gridwidth = 1;
        generalPanel.add(new JLabel(I18NHelper.getUIString("commonui_type")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        generalPanel.add(typeField, constraints);

        versionField = new ValidatingField(new StringValidator(0, 255, true));
        versionField.setEnabled(false);
        constraints.gridwidth = 1;
        generalPanel.add(new JLabel(I18NHelper.getUIString("commonui_version")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        generalPanel.add(versionField, constraints);

        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weighty = 1.0;
        // An empty label with weighty 1.0 takes the spare height and keeps the three rows at the
        // top.
        generalPanel.add(new JLabel(" "), constraints);

        final JPanel propertiesPanel = new JPanel(new BorderLayout());
        propertiesPanel.add(generalPanel, BorderLayout.CENTER);

        final SoloTabbedPane tabbedPane = new SoloTabbedPane();
        tabbedPane.add(KafkaConnectPluginContentPanel.PROPERTIES, propertiesPanel);

        setLayout(new BorderLayout());
        // With no constraint, BorderLayout puts the tabbed pane in its CENTER area, so it fills
        // the panel.
        add(tabbedPane);

    }

    public void setPlugin(final KafkaConnectPlugin plugin)
    {
        // A null plugin clears all three fields to empty text instead of failing.
        classField.setText(plugin == null ? "" : plugin.getClassName());
        typeField.setText(plugin == null ? "" : plugin.getPluginType());
        versionField.setText(plugin == null ? "" : plugin.getVersion());

        // The layout is recomputed and the panel repainted so the new texts appear at once.
        revalidate();
        repaint();
    }
}
