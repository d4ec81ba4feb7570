/*
 * Shows one partition in three tabs: a properties tab with read-only id, leader and offset fields
 * plus delete-records, refresh and add-consumer buttons, a data tab and a replicas tab. The
 * constructor builds every component through init, and setPartition then fills the fields and
 * hands the partition to the data and replica panels. The refresh action and setPartition both
 * write the three offset fields through setOffsets, which blanks them when it gets null.
 * Exceptions from the partition's methods are logged and shown in an exception dialog on the
 * parent frame, not thrown to the caller.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.OffsetInfo;
import com.talribex.model.Partition;
import com.talribex.ui.common.SoloTabbedPane;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The PartitionContentPanel provides a visualization of a partition.
 * 
 */

public class PartitionContentPanel extends JPanel {
    private static Logger LOG = LoggerFactory.getLogger(PartitionContentPanel.class);
    
    protected Frame parentFrame;
    /**
     * Set only by setPartition; read by refresh and by the add-consumer and delete-records
     * handlers, which use whatever partition is current when the button is pressed.
     */
    protected Partition partition;
    
    protected JTextField idField;
    protected JTextField leaderField;
    protected JTextField startField;
    protected JTextField endField;
    protected JTextField sizeField;
    protected AsyncDataPanel dataPanel;
    protected PartitionReplicaPanel replicaPanel;
    protected BrowserPanel browserPanel;
    
    /**
     * Tab titles are looked up once per instance, when the fields are initialised before the
     * constructor body runs.
     */
    private String PROPERTIES = I18NHelper.getUIString("servercontentpanel_properties_tab");
    private String DATA = I18NHelper.getUIString("servercontentpanel_data_tab");
    private String REPLICAS = I18NHelper.getUIString("servercontentpanel_replicas_tab");
    
    public PartitionContentPanel(Frame parent, BrowserPanel browserPanel) {
        this.parentFrame = parent;
        this.browserPanel = browserPanel;
        
        // Any exception while building the components is logged and not rethrown, so the
        // constructor always returns.
        try {
            init();
        } catch (Exception ex) {
            LOG.error("Error initializing panel", ex);
        }
    }

    protected void init() {
        JPanel generalPanel;
        JPanel offsetPanel;
        JPanel buttonPanel;
        JPanel tempButtonPanel;
        JButton refreshButton;
        JButton addConsumerButton;
        JButton deleteRecordsButton;

        // One constraints object is reused for every add; each row sets gridwidth 1 for its label
        // and then REMAINDER for its field, so the field ends the row.
        GridBagConstraints constraints = new GridBagConstraints();

        // Create the components
        dataPanel = new AsyncDataPanel(parentFrame);

        ImageIcon refreshIcon = IconHelper.getRefresh();
        ImageIcon printIcon = IconHelper.getPrint();
        
        replicaPanel = new PartitionReplicaPanel(browserPanel, refreshIcon, printIcon);

        // Create the general panel
        generalPanel = new JPanel(new GridBagLayout());
        generalPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_general")));

        // Rows get full horizontal weight but only a small vertical weight, so the filler label
        // added later with weighty 1.0 takes most of the spare height and keeps the field groups
        // at the top.
        constraints.weightx = 1.0;
        constraints.weighty = 0.01;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(2, 2, 2, 2);

        idField = new JTextField();
        // Disabled so the field only displays values; the same holds for every field on this tab.
        idField.setEnabled(false);
        constraints.gridwidth = 1;
        generalPanel.add(new JLabel(I18NHelper.getUIString("commonui_id")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        generalPanel.add(idField, constraints);

        leaderField = new JTextField();
        leaderField.setEnabled(false);
        constraints.gridwidth = 1;
        generalPanel.add(new JLabel(I18NHelper.getUIString("commonui_leader")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        generalPanel.add(leaderField, constraints);

        // Create the offset panel
        offsetPanel = new JPanel(new GridBagLayout());
        offsetPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_offsets")));

        startField = new JTextField();
        startField.setEnabled(false);
        constraints.gridwidth = 1;
        offsetPanel.add(new JLabel(I18NHelper.getUIString("commonui_start")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        offsetPanel.add(startField, constraints);

        endField = new JTextField();
        endField.setEnabled(false);
        constraints.gridwidth = 1;
        offsetPanel.add(new JLabel(I18NHelper.getUIString("commonui_end")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        offsetPanel.add(endField, constraints);

        sizeField = new JTextField();
        sizeField.setEnabled(false);
        constraints.gridwidth = 1;
        offsetPanel.add(new JLabel(I18NHelper.getUIString("commonui_size")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        offsetPanel.add(sizeField, constraints);

        buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));
        
        refreshButton = new JButton(I18NHelper.getUIString("commonui_refresh"));
        deleteRecordsButton = new JButton(I18NHelper.getUIString("deleterecordsdialog_delete_button"));

        buttonPanel.add(deleteRecordsButton);
        buttonPanel.add(refreshButton);
        refreshButton.addActionListener((ActionEvent e) -> refresh());
        deleteRecordsButton.addActionListener((ActionEvent e) -> deleteRecords());
        // gridwidth is still REMAINDER from the size field, so the button row gets its own full
        // row under the offset fields.
        offsetPanel.add(buttonPanel, constraints);

        // Create the properties panel
        JPanel propertiesPanel = new JPanel(new GridBagLayout());
        // Both group panels are added with gridwidth REMAINDER, so each fills a whole row of
        // propertiesPanel, one above the other.
        propertiesPanel.add(generalPanel, constraints);
        propertiesPanel.add(offsetPanel, constraints);

        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weighty = 1.0;
        constraints.fill = GridBagConstraints.BOTH;

        // A blank label with weighty 1.0 absorbs the extra vertical space, pushing the
        // add-consumer row to the bottom of the tab.
        propertiesPanel.add(new JLabel(" "), constraints);

        tempButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        addConsumerButton = new JButton(I18NHelper.getUIString("commonui_add_consumer"));
        addConsumerButton.addActionListener((ActionEvent e) -> addConsumer());
        tempButtonPanel.add(addConsumerButton);

        // Back to a small vertical weight and horizontal-only fill so the add-consumer row keeps
        // its preferred height.
        constraints.weightx = 1.0;
        constraints.weighty = 0.01;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        propertiesPanel.add(tempButtonPanel, constraints);

        SoloTabbedPane tabbedPane = new SoloTabbedPane();

        tabbedPane.add(PROPERTIES, propertiesPanel);
        tabbedPane.add(DATA, dataPanel);
        tabbedPane.add(REPLICAS, replicaPanel);

        // Add the components to this panel
        this.setLayout(new BorderLayout());
        this.add(tabbedPane);
    }

    /**
     * Add a consumer
     */
    private void addConsumer() {
        try {
            // The dialog gets the offsets from getOffsetInfo(false); the consumer is added with
            // the dialog's name and offset only when the dialog was not cancelled. Any exception,
            // including from the partition calls, is logged and shown on the parent frame.
            AddConsumerDialog dialog = new AddConsumerDialog(parentFrame, partition, partition.getOffsetInfo(false));
            dialog.setVisible(true);
            if (!dialog.isCancelled()) {
                partition.addConsumer(dialog.getName(), dialog.getOffset());
                MessageDialog.showMessageDialog(this, "partitioncontentpanel_create_successful", "commonui_success");
            }
        } catch (Exception ex) {
            LOG.error("Error creating add consumer dialog", ex);
            MessageDialog.showExceptionDialog(parentFrame, ex, "commonui_error");
        }
    }

    /**
     * Update the buttons, does nothing by default
     */
    protected void updateButtons() {
    }

    /**
     * Refresh the data
     */
    protected void refresh() {
        try {
            // Passes true to getOffsetInfo, where setPartition and addConsumer pass false; with no
            // partition the three offset fields are cleared.
            setOffsets(null == partition ? null : partition.getOffsetInfo(true));
        } catch (Exception ex) {
            LOG.error("Error getting offsets", ex);
            MessageDialog.showExceptionDialog(parentFrame, ex, "commonui_error");
        }
    }

    protected void deleteRecords() {
        try {
            // MainFrame performs the deletion; only when it returns true are the offsets re-read
            // and the data panel reloaded by passing it the same partition again.
            if (MainFrame.getInstance().deleteRecords(partition)) {
                refresh();
                dataPanel.setPartition(partition);
            }
        } catch (Exception ex) {
            LOG.error("Error deleting records", ex);
            // Errors here use the delete-records dialog's title key instead of the generic error
            // title.
            MessageDialog.showExceptionDialog(parentFrame, ex, "deleterecordsdialog_error");
        }
    }

    /**
     * A null partition clears the id, leader and offset fields and is still passed on to the child
     * panels. The id text is set before the try, so an exception from getId is not caught here.
     */
    public void setPartition(Partition partition) {
        this.partition = partition;

        idField.setText(partition == null ? "" : partition.getId().toString());
        
        try {
            leaderField.setText(null == partition ? "" : partition.getLeaderStr());
            setOffsets(null == partition ? null : partition.getOffsetInfo(false));
        } catch (Exception ex) {
            LOG.error("Error getting offsets", ex);
            MessageDialog.showExceptionDialog(parentFrame, ex, "commonui_error");
        }

        // Reached even when the leader or offset lookup failed, because the catch does not return;
        // the child panels therefore always follow the current partition.
        dataPanel.setPartition(partition);
        replicaPanel.setPartition(partition);
        // Subclasses hook in here to adjust buttons after all fields and child panels are updated.
        updateButtons();

        revalidate();
        repaint();
    }

    private void setOffsets(OffsetInfo offsetInfo) {
        // Each value goes through I18NHelper.formatLong for locale formatting; a null OffsetInfo
        // blanks all three fields together.
        startField.setText(null == offsetInfo ? "" : "" + I18NHelper.formatLong(offsetInfo.getFirst()));
        endField.setText(null == offsetInfo ? "" : "" + I18NHelper.formatLong(offsetInfo.getLast()));
        sizeField.setText(null == offsetInfo ? "" : "" + I18NHelper.formatLong(offsetInfo.getSize()));
    }
}
