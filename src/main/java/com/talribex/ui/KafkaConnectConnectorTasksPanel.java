/*
 * Lists the tasks of one connector in a filterable table and can restart exactly one selected
 * task. setConnector stores the connector and triggers a refresh; the refresh reads the tasks from
 * the connector's detail object and reloads the table. The restart button is created in the public
 * constructor and passed to the private one, so that the same button instance goes to the
 * superclass as an extra query-panel button and is also kept in a field. The button's enabled
 * state is recalculated when the connector changes and when the selection changes.
 */
package com.talribex.ui;

import ca.odell.glazedlists.TextFilterator;

import com.talribex.common.I18NHelper;
import com.talribex.model.KafkaConnectConnector;
import com.talribex.model.KafkaConnectConnectorDetail;
import com.talribex.model.KafkaConnectTask;
import com.talribex.ui.common.GenericContentListPanel;
import com.talribex.ui.common.SoloTableFormat;
import com.talribex.ui.common.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class KafkaConnectConnectorTasksPanel extends GenericContentListPanel<KafkaConnectTask> {

    private KafkaConnectConnector connector;
    private List<KafkaConnectTask> tasks = new ArrayList<>();
    private final JButton restartTaskButton;

    /**
     * The button is created here because the private constructor must hand it to super before it
     * can store it in the field.
     */
    public KafkaConnectConnectorTasksPanel(BrowserPanel browserPanel, ImageIcon refreshIcon,
                                           ImageIcon printIcon, ImageIcon restartIcon) {
        this(browserPanel, refreshIcon, printIcon, new JButton(restartIcon));
    }

    private KafkaConnectConnectorTasksPanel(BrowserPanel browserPanel, ImageIcon refreshIcon,
                                            ImageIcon printIcon, JButton restartButton) {
        // The create and drop icons are null, and createInt and dropInt both return false.
        super(browserPanel, refreshIcon, printIcon, null, null,
                Collections.singletonList(UIUtils.setQueryPanelButton(restartButton)));
        this.restartTaskButton = restartButton;
        this.restartTaskButton.setToolTipText(
                I18NHelper.getUIString("kafkaconnectconnectortaskspanel_restart_button_tooltip"));
        // The button starts disabled; it is enabled only when a connector is set and exactly one
        // row is selected.
        this.restartTaskButton.setEnabled(false);
        this.restartTaskButton.addActionListener(e -> restartSelectedTask());
    }

    public void setConnector(KafkaConnectConnector connector) {
        this.connector = connector;
        refreshObjects();
        // The refresh above can change the table contents, so the enabled state is checked again
        // after it.
        restartTaskButton.setEnabled(connector != null && table.getSelection().size() == 1);
    }

    @Override
    protected boolean createInt() {
        return false;
    }

    /**
     * Returns false when no connector is set or when the selection is not exactly one task. A
     * successful restart shows a dialog and refreshes the table; an exception shows an error
     * dialog and returns false.
     */
    private boolean restartSelectedTask() {
        List<KafkaConnectTask> selection = table.getSelection();
        if (connector == null || selection.size() != 1) {
            return false;
        }
        try {
            boolean restarted = connector.restartTask(selection.get(0));
            if (restarted) {
                MessageDialog.showMessageDialog(this, "kafkaconnectconnectortaskspanel_restart_successful",
                        "commonui_success");
            }
            if (restarted) {
                refreshObjects();
            }
            return restarted;
        } catch (Exception ex) {
            MessageDialog.showExceptionDialog(this, ex, "commonui_error");
            return false;
        }
    }

    @Override
    protected boolean dropInt() {
        return false;
    }

    @Override
    public void refreshObjectsInt() throws Exception {
        if (connector != null) {
            KafkaConnectConnectorDetail detail = connector.getConnectorDetails();
            // A missing detail object or a missing task list gives an empty table rather than an
            // error.
            tasks = detail == null || detail.getTasks() == null ? new ArrayList<>() : detail.getTasks();
        }
        table.clear();
        table.addAll(tasks);
    }

    @Override
    public String getRefreshTooltip() {
        return "";
    }

    @Override
    public String getPrintTooltip() {
        return "";
    }

    @Override
    public String getDropTooltip() {
        return "";
    }

    @Override
    public String getCreateTooltip() {
        // The create tooltip reuses the text of the restart task button.
        return I18NHelper.getUIString("kafkaconnectconnectortaskspanel_restart_button_tooltip");
    }

    @Override
    protected void selectionChanged() {
        super.selectionChanged();
        // Example: with two rows selected, or none, the restart button is disabled.
        restartTaskButton.setEnabled(connector != null && table.getSelection().size() == 1);
    }

    @Override
    public TextFilterator getFilterator() {
        // Each task can be found by its numeric id written as text, by its state or by its worker.
        return (baseList, element) -> {
            KafkaConnectTask temp = (KafkaConnectTask) element;
            baseList.add(String.valueOf(temp.getId()));
            baseList.add(temp.getState());
            baseList.add(temp.getWorker());
        };
    }

    @Override
    public SoloTableFormat getEmptyTableFormat() {
        return new KafkaConnectTaskTableFormat();
    }
}
