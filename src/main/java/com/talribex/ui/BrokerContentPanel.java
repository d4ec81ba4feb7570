/*
 * Shows one broker's details in three tabs: a read-only form with id, host, port, rack, segment
 * size, leader and replica counts and a controller flag, a log directories list, and a config
 * list. setBroker fills the form, hands the broker to the log dirs panel and calls tabChanged,
 * which passes it to the config panel only while the config tab is selected, so config is loaded
 * when that tab is shown. The ping button opens a PingDialog for the host and port in the form and
 * reports the outcome. setBroker uses the components created by init, so init must have completed
 * first.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;
import com.talribex.model.Broker;
import com.talribex.ui.common.PingDialog;
import com.talribex.ui.common.SoloTabbedPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Broker Information panel
 *
 */
public class BrokerContentPanel extends JPanel {
 
    /** The Logger. */
    private final static Logger LOG = LoggerFactory.getLogger(BrokerContentPanel.class);
    
    /** The parent frame. */
    protected Frame parentFrame;

    /** The broker. */
    protected Broker broker;

    /** JTextField to hold broker id. */
    protected JTextField idField;
    
    /** JTextField to hold broker host. */
    protected JTextField hostField;

    /** JTextField to hold broker port. */
    protected JTextField portField;
    
    /** JTextField to hold broker rack. */
    protected JTextField rackField;

    /** JTextField to hold broker segment size. */
    protected JTextField segmentSizeField;

    /** JTextField to hold broker leader count. */
    protected javax.swing.JTextField leaderCountField;
    
    /** JTextField to hold broker replica count. */
    protected JTextField replicaCountField;

    /** JCheckBox to hold broker controller. */
    protected JCheckBox controllerField;

    /** The ping button. */
    protected JButton pingButton;
    
    /** BrokerLogDirsListPanel */
    protected BrokerLogDirsListPanel logDirsPanel;

    /** BrokerConfigPanel */
    protected BrokerConfigPanel brokerConfigPanel;

    /** The tabbed pane for the panel. */
    protected SoloTabbedPane tabbedPane;
    
    /** The Properties tab. */
    private final String PROPERTIES = I18NHelper.getUIString("servercontentpanel_properties_tab");
    private final String LOG_DIRS = I18NHelper.getUIString("brokercontentpanel_log_dirs_tab");    
    private final String CONFIG = I18NHelper.getUIString("commonui_config");
    
    
    /**
     * Constructor
     * @param parent
     * @param browserPanel 
     */
    public BrokerContentPanel(Frame parent, BrowserPanel browserPanel) {
        this.parentFrame = parent;
        
        // Errors from init are only logged; the panel is still built, but any component that init
        // did not reach stays null.
        try {
            init(browserPanel);
        } catch (Exception ex) {
            LOG.error("Error initializing broker content panel", ex);
        }
    }    

    /**
     * Inits the layout.
     */
    protected void init(BrowserPanel browserPanel) {
        // One GridBagConstraints object is shared by every row: each label gets gridwidth 1 and
        // the last component of a row gets REMAINDER, so each helper call adds one row, and a
        // helper that changes fill, weightx or insets must restore them.
        GridBagConstraints constraints = new GridBagConstraints();
        JPanel detailPanel = new JPanel(new GridBagLayout());
        JPanel generalPanel = new JPanel(new GridBagLayout());
        JPanel statusPanel = new JPanel(new GridBagLayout());

        generalPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_general")));
        statusPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_status")));

        constraints.weightx = 1.0;
        constraints.weighty = 0.01;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(2, 2, 2, 2);

        this.idField = addField(generalPanel, constraints, "commonui_id");
        // The ping button is created before addHostField because that helper places it at the end
        // of the host row.
        this.pingButton = new JButton(I18NHelper.getUIString("commonui_ping"));
        this.pingButton.addActionListener(e -> ping());
        this.hostField = addHostField(generalPanel, constraints);
        this.portField = addField(generalPanel, constraints, "commonui_port");
        this.rackField = addField(generalPanel, constraints, "commonui_rack");
        
        this.segmentSizeField = addField(statusPanel, constraints, "commonui_segment_size");
        this.leaderCountField = addField(statusPanel, constraints, "commonui_leader_count");
        this.replicaCountField = addField(statusPanel, constraints, "commonui_replica_count");
        // The controller flag is a disabled check box laid out as one more label and component
        // row.
        this.controllerField = new JCheckBox();
        this.controllerField.setEnabled(false);
        constraints.gridwidth = 1;
        statusPanel.add(new JLabel(I18NHelper.getUIString("commonui_controller")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        statusPanel.add(this.controllerField, constraints);
        
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weighty = 0.01;
        detailPanel.add(generalPanel, constraints);
        detailPanel.add(statusPanel, constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weighty = 1.0;
        constraints.fill = GridBagConstraints.BOTH;
        // The blank label takes weighty 1.0 and absorbs the leftover height, so the two titled
        // panels with weighty 0.01 stay at the top.
        detailPanel.add(new JLabel(" "), constraints);

        JPanel propertiesPanel = new JPanel(new BorderLayout());
        propertiesPanel.add(detailPanel, BorderLayout.CENTER);
        
        ImageIcon refreshIcon = IconHelper.getRefresh();
        ImageIcon printIcon = IconHelper.getPrint();
        // The order matters: BrokerConfigPanel casts index 0 to JButton as its edit button and
        // index 1 to JToggleButton as its friendly view toggle.
        List<AbstractButton> buttons = new ArrayList<>();
        buttons.add(new JButton(IconHelper.getEdit()));
        buttons.add(new JToggleButton(IconHelper.getFriendlyView()));
        this.brokerConfigPanel = new BrokerConfigPanel(browserPanel, refreshIcon, printIcon, IconHelper.getAdd(), IconHelper.getDelete(), buttons); 
        
        this.tabbedPane = new SoloTabbedPane();  
        this.logDirsPanel = new BrokerLogDirsListPanel(browserPanel, refreshIcon, printIcon); 
        this.tabbedPane.add(PROPERTIES, propertiesPanel);
        this.tabbedPane.add(LOG_DIRS, logDirsPanel);
        this.tabbedPane.add(CONFIG, brokerConfigPanel);
        // Every tab switch goes through tabChanged, which loads the config only when the config
        // tab becomes selected.
        this.tabbedPane.addChangeListener(Ev -> tabChanged());
        
        setLayout(new BorderLayout());
        
        add(this.tabbedPane);
    }
    
    private JTextField addField(JPanel panel, GridBagConstraints constraints, String label) {
        JTextField field = new JTextField();
        field.setEnabled(false);
        constraints.gridwidth = 1;
        panel.add(new JLabel(I18NHelper.getUIString(label)), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(field, constraints);
        return field;
    }
    
    /**
     * The host row holds three components: the label and field at gridwidth 1, then the ping
     * button ending the row with no fill and weightx 0.01 so it keeps its preferred width;
     * afterwards weightx, fill and insets are reset to the values init set.
     */
    private JTextField addHostField(JPanel panel, GridBagConstraints constraints) {
        JTextField field = new JTextField();
        field.setEnabled(false);
        constraints.gridwidth = 1;
        panel.add(new JLabel(I18NHelper.getUIString("commonui_host")), constraints);
        panel.add(field, constraints);        
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0.01;
        constraints.insets = new Insets(1, 0, 1, 0);
        panel.add(this.pingButton, constraints); 
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(2, 2, 2, 2);
        return field;
    }    
    
    protected void ping() {
        String host = this.hostField.getText();
        String p = StringUtils.trim(this.portField.getText());
        // The port text is trimmed and parsed; an empty or non-numeric port, as in an empty form,
        // makes Integer.parseInt throw a NumberFormatException out of this method.
        PingDialog d = new PingDialog(this.parentFrame, host, Integer.parseInt(p));
        d.ping();
        // Nothing is shown if the user cancels; an unknown host gets its own message naming the
        // host, other exceptions go to showPingError, and no exception means success.
        if (!d.isUserCancel()) {
            Exception e = d.getException();
            if (e instanceof UnknownHostException) {
                MessageDialog.showErrorDialog(this, I18NHelper.getUIString("commonui_unknown_host", host), "addserverconnectiondialog_ping_failed");
            } else if (e != null) {
                showPingError(d);
            } else {
                showPingSuccess(d);
            }
        }
    }

    private void showPingError(PingDialog d) {
        // When the dialog has a resolved address to show, the copy variant of the message dialog
        // is used and is given that address.
        if (d.hasVisibleResolvedAddress()) {
            MessageDialog.showErrorDialogWithCopy(this, d.getExceptionMessage(), "addserverconnectiondialog_ping_failed", d.getResolvedAddress());
        } else {
            MessageDialog.showErrorDialog(this, d.getExceptionMessage(), "addserverconnectiondialog_ping_failed");
        }
    }

    private void showPingSuccess(PingDialog d) {
        if (d.hasVisibleResolvedAddress()) {
            MessageDialog.showInfoDialogWithCopy(this, d.getSuccessMessage(), "commonui_success", d.getResolvedAddress());
        } else {
            MessageDialog.showInfoDialog(this, d.getSuccessMessage(), "commonui_success");
        }
    }
        
    protected void updateButtons() {
        // Ping is enabled only when a broker is set, since the host and port fields are empty
        // otherwise.
        this.pingButton.setEnabled(this.broker != null);
    }    
    
    /**
     * Called on change of tab
     */
    protected void tabChanged() {
        Component panel = this.tabbedPane.getSelectedComponent();
        try { 
            // The wait cursor covers the config load, and the finally block restores the default
            // cursor even when loading fails.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));         
            // Only the config tab loads here; the log dirs panel gets its broker directly in
            // setBroker, and the config panel skips reloading when given the same broker again.
            if (panel == this.brokerConfigPanel) {
                this.brokerConfigPanel.setBroker(this.broker);
            }
        } catch (Exception ex) {
            LOG.error("Error loading broker config", ex);
            MessageDialog.showExceptionDialog(this, ex, "commonui_error");
            return;
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)); 
        }
    }
    
    /**
     * Set the broker
     * @param broker
     */
    public void setBroker(Broker broker) {
        this.broker = broker;
        // A null broker clears every text field to an empty string and unchecks the controller
        // flag; the numeric id and port are turned into text by concatenation.
        this.idField.setText(broker == null ? "" : broker.getId() + "");
        this.portField.setText(broker == null ? "" : broker.getPort() + "");
        this.hostField.setText(broker == null ? "" : broker.getHost());
        this.rackField.setText(broker == null ? "" : broker.getRack());
        // A failure fetching the segment size yields null, which formatLong shows as the
        // not-available text, the same as a null leader or replica count.
        this.segmentSizeField.setText(broker == null ? "" : formatLong(getSegmentSize(broker)));
        this.leaderCountField.setText(broker == null ? "" : formatLong(broker.getLeaderCount()));
        this.replicaCountField.setText(broker == null ? "" : formatLong(broker.getReplicaCount()));
        this.controllerField.setSelected(broker != null && broker.isController());
        this.logDirsPanel.setBroker(broker);    
        // Calling tabChanged here makes an open config tab follow the new broker at once; if
        // another tab is showing, the config panel keeps the old broker until its tab is selected.
        this.tabChanged();
        updateButtons();
        revalidate();
        repaint();
    }

    private String formatLong(Long value) {
        // A null value becomes the localized not-available string; other values are formatted by
        // I18NHelper.formatLong.
        return value == null ? I18NHelper.getUIString("commonui_not_available") : I18NHelper.formatLong(value.longValue());
    }

    private java.lang.Long getSegmentSize(Broker broker) {
        try {
            // Any exception is caught, logged with the broker id and turned into null, so one
            // failed lookup does not stop setBroker from filling the rest of the form.
            return broker.getSegmentSize(false);
        } catch (Exception ex) {
            LOG.error("Error loading segment size for broker " + broker.getId(), ex);
            return null;
        }
    }
}
