/*
 * Shows one connector in three tabs: read-only properties with a config view, its tasks, and its
 * topics. setConnector fills the fields from the connector and its detail object, passes the
 * connector to the tasks panel and the topic list to the topics panel, and shows or hides the
 * pause, resume and restart buttons according to the connector's state. Each button handler runs
 * the matching connector action, shows a success dialog and then calls setConnector again with the
 * same connector to reload the view. init builds every widget, so it must run before setConnector.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;
import com.talribex.model.KafkaConnectConnector;
import com.talribex.model.KafkaConnectConnectorDetail;
import com.talribex.model.KafkaConnectConnectorTopic;
import com.talribex.model.KafkaConnectTask;
import com.talribex.ui.common.SoloTabbedPane;
import com.talribex.ui.common.StringValidator;
import com.talribex.ui.common.UIUtils;
import com.talribex.ui.common.ValidatingField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class KafkaConnectConnectorContentPanel extends JPanel {

    /**
     * The connector currently on display; null means nothing is shown, and each button handler
     * returns at once in that case.
     */
    protected Frame parentFrame;
    protected BrowserPanel browserPanel;
    protected KafkaConnectConnector connector;

    /**
     * Display-only fields: init disables them, and setConnector is the only code here that writes
     * them.
     */
    protected ValidatingField nameField;
    protected ValidatingField classField;
    protected ValidatingField typeField;
    protected ValidatingField stateField;
    protected ValidatingField workerField;
    protected JTextArea configArea;
    protected KafkaConnectConnectorTasksPanel tasksPanel;
    protected KafkaConnectConnectorTopicsPanel topicsPanel;
    protected JButton pauseButton;
    protected JButton resumeButton;
    protected JButton restartButton;

    /**
     * Tab titles are looked up once, when the class is loaded, and are not looked up again when a
     * panel is built.
     */
    public static final String PROPERTIES = I18NHelper.getUIString("servercontentpanel_properties_tab");
    public static final String TASKS = I18NHelper.getUIString("commonui_tasks");
    public static final String TOPICS = I18NHelper.getUIString("commonui_topics");

    public KafkaConnectConnectorContentPanel(Frame parent, BrowserPanel browserPanel) {
        this.parentFrame = parent;
        this.browserPanel = browserPanel;
        // init runs in the constructor so that every field exists before setConnector can be
        // called.
        init();
    }

    protected void init() {

        // One constraints object is reused for every row; its values carry over from row to row,
        // so each row sets gridwidth again before each add.
        GridBagConstraints constraints = new GridBagConstraints();

        ////////// property panel ///////////

        JPanel generalPanel = new JPanel(new GridBagLayout());
        generalPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_general")));

        constraints.weightx = 1;
        // The small weighty keeps the field rows at their natural height; the filler label added
        // at the end takes the spare vertical space.
        constraints.weighty = 0.01;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.BOTH;

        constraints.insets = new Insets(2, 2, 2, 2);

        nameField = new ValidatingField(new StringValidator(0, 4096, true));
        nameField.setEnabled(false);
        // Each row adds the label with gridwidth 1, then the field with REMAINDER, which ends the
        // row; the next label therefore starts a new row.
        constraints.gridwidth = 1;
        generalPanel.add(new JLabel(I18NHelper.getUIString("commonui_name")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        generalPanel.add(nameField, constraints);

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

        stateField = new ValidatingField(new StringValidator(0, 255, true));
        stateField.setEnabled(false);
        constraints.gridwidth = 1;
        generalPanel.add(new JLabel(I18NHelper.getUIString("commonui_state")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        generalPanel.add(stateField, constraints);

        workerField = new ValidatingField(new StringValidator(0, 255, true));
        workerField.setEnabled(false);
        constraints.gridwidth = 1;
        generalPanel.add(new JLabel(I18NHelper.getUIString("commonui_worker")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        generalPanel.add(workerField, constraints);

        // An empty filler label with weighty 1 takes all extra height in the general panel, so the
        // rows above stay packed at the top.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weighty = 1;
        generalPanel.add(new JLabel(" "), constraints);

        JPanel configPanel = new JPanel(new BorderLayout());
        configArea = new JTextArea();
        configArea.setEditable(false);
        configPanel.add(new JScrollPane(configArea), BorderLayout.CENTER);
        configPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_config")));

        // A monospace font is applied to the config panel, which holds the formatted JSON text.
        UIUtils.setMonospaceFont(configPanel);

        // The properties tab puts the general fields at the top, lets the config area fill the
        // centre and places the action buttons at the bottom.
        JPanel propertiesPanel = new JPanel(new BorderLayout());
        propertiesPanel.add(generalPanel, BorderLayout.NORTH);
        propertiesPanel.add(configPanel, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));
        pauseButton = new JButton(I18NHelper.getUIString("commonui_pause"));
        resumeButton = new JButton(I18NHelper.getUIString("commonui_resume"));
        restartButton = new JButton(I18NHelper.getUIString("commonui_restart"));
        pauseButton.addActionListener(e -> pauseConnector());
        resumeButton.addActionListener(e -> resumeConnector());
        restartButton.addActionListener(e -> restartConnector());
        buttonPanel.add(pauseButton);
        buttonPanel.add(resumeButton);
        buttonPanel.add(restartButton);
        propertiesPanel.add(buttonPanel, BorderLayout.SOUTH);

        // Only the tasks panel gets a restart icon, for restarting a single task; the topics panel
        // has refresh and print only.
        tasksPanel = new KafkaConnectConnectorTasksPanel(browserPanel, IconHelper.getRefresh(),
                IconHelper.getPrint(), IconHelper.getRestart());
        topicsPanel = new KafkaConnectConnectorTopicsPanel(browserPanel, IconHelper.getRefresh(),
                IconHelper.getPrint());

        SoloTabbedPane tabbedPane = new SoloTabbedPane();
        tabbedPane.add(PROPERTIES, propertiesPanel);
        tabbedPane.add(TASKS, tasksPanel);
        tabbedPane.add(TOPICS, topicsPanel);
        setLayout(new BorderLayout());
        add(tabbedPane);
    }

    /**
     * A null connector empties every field, gives the topics panel an empty list, passes null to
     * the tasks panel and hides all three buttons.
     */
    public void setConnector(final KafkaConnectConnector connector) {
        this.connector = connector;
        // Both flags start false, so a missing detail object or a failure while reading it leaves
        // the pause and restart buttons hidden.
        boolean running = false;
        boolean paused = false;
        nameField.setText(connector == null ? "" : connector.getName());
        classField.setText(connector == null ? "" : connector.getClassName());
        typeField.setText(connector == null ? "" : connector.getConnectorType());
        // State, worker and config are cleared first so values from the previously shown connector
        // do not remain when the detail is null or reading it throws.
        stateField.setText("");
        workerField.setText("");
        configArea.setText("");

        List<KafkaConnectTask> tasks = new ArrayList<>();
        List<KafkaConnectConnectorTopic> topics = new ArrayList<>();

        // A failure in this block shows an error dialog but does not return early: the panels and
        // buttons below are still updated with whatever was read before the failure.
        try {
            if (connector != null) {
                KafkaConnectConnectorDetail detail = connector.getConnectorDetails();
                if (detail != null) {
                    stateField.setText(detail.getState() == null ? "" : detail.getState());
                    workerField.setText(detail.getWorker() == null ? "" : detail.getWorker());
                    configArea.setText(formatConfig(detail.getConfig()));
                    // running is read only when the detail object exists, but paused is read for
                    // any non-null connector. Example: with a null detail and isPaused true, only
                    // the resume button is shown.
                    running = connector.isRunning();
                    if (detail.getTasks() != null) {
                        tasks = detail.getTasks();
                    }
                    if (detail.getTopics() != null) {
                        topics = detail.getTopics();
                    }
                }
                paused = connector.isPaused();
            }
        } catch (Exception ex) {
            MessageDialog.showExceptionDialog(this, ex, "commonui_error");
        }

        // The tasks panel gets the connector, not the local task list, and fetches the tasks
        // itself when it refreshes.
        tasksPanel.setConnector(connector);
        topicsPanel.setTopics(topics);
        // Pause and restart follow the running flag and resume follows the paused flag; when both
        // flags are false, no button is shown.
        pauseButton.setVisible(connector != null && running);
        resumeButton.setVisible(connector != null && paused);
        restartButton.setVisible(connector != null && running);
        // Changing button visibility alters the layout, so the panel is revalidated and repainted.
        revalidate();
        repaint();
    }

    private void pauseConnector() {
        if (connector == null) {
            return;
        }
        // If pause throws, the error dialog is shown and the view is not reloaded; on success the
        // view is rebuilt from the same connector to show its new state.
        try {
            connector.pause();
            MessageDialog.showMessageDialog(this, "kafkaconnectconnectorcontentpanel_pause_successful",
                    "commonui_success");
            setConnector(connector);
        } catch (Exception ex) {
            MessageDialog.showExceptionDialog(this, ex, "commonui_error");
        }
    }

    private void restartConnector() {
        if (connector == null) {
            return;
        }
        // Same order as for pause: restart, then a success dialog, then a reload through
        // setConnector; on failure only the error dialog is shown.
        try {
            connector.restart();
            MessageDialog.showMessageDialog(this, "kafkaconnectconnectorcontentpanel_restart_successful",
                    "commonui_success");
            setConnector(connector);
        } catch (Exception ex) {
            MessageDialog.showExceptionDialog(this, ex, "commonui_error");
        }
    }

    private void resumeConnector() {
        if (connector == null) {
            return;
        }
        // Resume follows the same order: the action, a success dialog, then a reload; any
        // exception skips the reload.
        try {
            connector.resume();
            MessageDialog.showMessageDialog(this, "kafkaconnectconnectorcontentpanel_resume_successful",
                    "commonui_success");
            setConnector(connector);
        } catch (Exception ex) {
            MessageDialog.showExceptionDialog(this, ex, "commonui_error");
        }
    }

    /**
     * A null or empty config map gives an empty string, and the JSON formatter is called only when
     * there is at least one entry.
     */
    private String formatConfig(Map<String, String> config) {
        if (config == null || config.isEmpty()) {
            return "";
        }
        return StringUtils.formatJson(config);
    }
}
