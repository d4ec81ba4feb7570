/*
 * Builds a read-only detail view of one consumer with three tabs: properties (id, state,
 * coordinator host, port and rack, plus a delete button), members and offsets. setConsumer fills
 * the property fields and then calls tabChanged, so the selected tab loads data for the new
 * consumer; later tab switches reload the chosen tab through the change listener. The stored
 * consumer is shared by the delete action and both tab loaders, so setConsumer must run before
 * either is used.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.Consumer;
import com.talribex.model.Coordinator;
import com.talribex.ui.common.SoloTabbedPane;
import com.talribex.ui.common.StringValidator;
import com.talribex.ui.common.UIUtils;
import com.talribex.ui.common.ValidatingField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConsumerContentPanel extends JPanel {

    private static final Logger LOG = LoggerFactory.getLogger(ConsumerContentPanel.class);

    protected Frame parentFrame;

    protected ValidatingField nameField;

    protected JTextField stateField;
    protected JTextField coordinatorHostField;
    protected JTextField coordinatorPortField;
    protected JTextField coordinatorRackField;

    protected ConsumerOffsetsPanel offsetsPanel;
    protected ConsumerMembersPanel membersPanel;

    protected Consumer consumer;
    
    protected SoloTabbedPane tabbedPane;

    private final BrowserPanel browserPanel;
    /**
     * Tab titles are looked up once per instance and used as the labels passed to the tabbed pane.
     */
    private final String PROPERTIES = I18NHelper.getUIString("servercontentpanel_properties_tab");
    private final String MEMBERS = I18NHelper.getUIString("commonui_members");
    private final String OFFSETS = I18NHelper.getUIString("commonui_offsets");

    public ConsumerContentPanel(Frame parentFrame, BrowserPanel browserPanel) {
        this.parentFrame = parentFrame;
        this.browserPanel = browserPanel;

        // Any exception while building the components is logged and not rethrown, so the
        // constructor itself does not fail because of init.
        try {
            init();
        } catch (Exception ex) {
            LOG.error("Error initializing panel", ex);
        }
    }

    protected void init() {
        // A single constraints object is reused for every add; GridBagLayout copies the
        // constraints on each add, so changing a field affects only the components added after it.
        GridBagConstraints c = new GridBagConstraints();

        JPanel generalPanel = new JPanel(new GridBagLayout());
        generalPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_general")));
        c.weightx = 1.0;
        c.weighty = 0.01;
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(2, 2, 2, 2);

        nameField = new ValidatingField(new StringValidator(1, 255, false));
        nameField.setEnabled(false);
        generalPanel.add(new JLabel(I18NHelper.getUIString("commonui_id")), c);
        // REMAINDER ends the row after the field, so each label and field pair takes one row;
        // gridwidth goes back to 1 before the next label.
        c.gridwidth = GridBagConstraints.REMAINDER;
        generalPanel.add(nameField, c);

        stateField = new JTextField();
        stateField.setEnabled(false);
        c.gridwidth = 1;
        generalPanel.add(new JLabel(I18NHelper.getUIString("commonui_state")), c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        generalPanel.add(stateField, c);
        
        JPanel coordinatorPanel = new JPanel(new GridBagLayout());
        coordinatorPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_coordinator")));
        coordinatorHostField = new JTextField();
        coordinatorHostField.setEnabled(false);
        coordinatorPortField = new JTextField();
        coordinatorPortField.setEnabled(false);
        coordinatorRackField = new JTextField();
        coordinatorRackField.setEnabled(false);
        c.gridwidth = 1;
        coordinatorPanel.add(new JLabel(I18NHelper.getUIString("commonui_host")), c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        coordinatorPanel.add(coordinatorHostField, c);
        c.gridwidth = 1;
        coordinatorPanel.add(new JLabel(I18NHelper.getUIString("commonui_port")), c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        coordinatorPanel.add(coordinatorPortField, c);
        c.gridwidth = 1;
        coordinatorPanel.add(new JLabel(I18NHelper.getUIString("commonui_rack")), c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        coordinatorPanel.add(coordinatorRackField, c);

        JPanel propertiesCenterPanel = new JPanel(new GridBagLayout());
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;
        c.weighty = 0.01;
        c.fill = GridBagConstraints.BOTH;
        propertiesCenterPanel.add(generalPanel, c);
        propertiesCenterPanel.add(coordinatorPanel, c);
        // The blank placeholder takes weighty 1.0 against the 0.01 of the two bordered panels, so
        // it absorbs the spare height and keeps those panels packed at the top.
        c.weighty = 1.0;
        JLabel placeHolder = new JLabel(" ");
        propertiesCenterPanel.add(placeHolder, c);

        JPanel tempButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        JButton deleteConsumerButton =
                new JButton(I18NHelper.getUIString("commonui_delete"));
        deleteConsumerButton.addActionListener(e -> deleteConsumer());
        tempButtonPanel.add(deleteConsumerButton);

        JPanel propertiesPanel = new JPanel(new BorderLayout());
        propertiesPanel.add(propertiesCenterPanel, BorderLayout.CENTER);
        propertiesPanel.add(tempButtonPanel, BorderLayout.SOUTH);

        ImageIcon refreshIcon = IconHelper.getRefresh();
        ImageIcon printIcon = IconHelper.getPrint();
        // The list carries one extra query-panel button with the edit icon, handed to the offsets
        // panel with the refresh and print icons.
        List<JButton> buttons = new ArrayList<>();
        buttons.add(UIUtils.setQueryPanelButton(new JButton(IconHelper.getEdit())));
        offsetsPanel = new ConsumerOffsetsPanel(browserPanel, refreshIcon, printIcon, buttons);
        membersPanel = new ConsumerMembersPanel(browserPanel);

        tabbedPane = new SoloTabbedPane();
        tabbedPane.add(PROPERTIES, propertiesPanel);
        tabbedPane.add(MEMBERS, membersPanel);
        tabbedPane.add(OFFSETS, offsetsPanel);
        // Each tab switch goes through tabChanged, which loads only the newly selected tab.
        tabbedPane.addChangeListener(Ev -> tabChanged());

        setLayout(new BorderLayout());
        add(tabbedPane);
    }

    /**
     * Delete the consumer.
     */
    protected void deleteConsumer() {
        try {
            // Message and title are passed as resource keys; nothing is deleted unless the user
            // answers yes.
            int iSelection =
                    MessageDialog.showConfirmDialog(this, "consumercontentpanel_drop_consumer",
                            "consumercontentpanel_drop_consumer_title", JOptionPane.YES_NO_OPTION);

            if (iSelection == JOptionPane.YES_OPTION) {
                // The finally block restores the default cursor on every path, including a no
                // answer and a thrown exception.
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                consumer.delete();
                MessageDialog.showMessageDialog(this, "consumercontentpanel_consumer_dropped",
                        "consumercontentpanel_consumer_dropped_title");
                // Reloading fires the deleted event that takes the consumer out of the tree.
                consumer.getServerConnection().getConsumers(true);
            }
        } catch (Exception ex) {
            // Failures from the delete or the reload end here; the success message appears only
            // when delete returned without throwing, since it follows that call.
            MessageDialog.showExceptionDialog(this, ex, "consumercontentpanel_exception_dropping_consumer");
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Update the button states; nothing to update here.
     */
    protected void updateButtons() {
    }

    /**
     * When the tab changes, load information for the current tab.
     */
    protected void tabChanged() {
        Component c = tabbedPane.getSelectedComponent();
        // The key is set only for the offsets tab, so a failure while loading members reaches the
        // exception dialog with an empty key.
        String key = "";

        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // Child panels are matched by identity; the properties tab needs no loading because
            // setConsumer already filled its fields.
            if (c == offsetsPanel) {
                key = "topiccontentpanel_error_loading_partitions";
                offsetsPanel.setConsumer(consumer);
            } else if (c == membersPanel) {
                membersPanel.setConsumer(consumer);
            }
        } catch (Exception ex) {
            LOG.error("Error changing tab", ex);
            MessageDialog.showExceptionDialog(this, ex, key);
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Set the consumer for this panel.
     * @param consumer The consumer
     */
    public void setConsumer(Consumer consumer) {
        // Reference comparison: passing the same consumer again returns at once, so no field or
        // tab is refreshed.
        if (this.consumer == consumer) {
            return;
        }

        this.consumer = consumer;

        // A null consumer clears every property field to an empty string instead of leaving the
        // previous values.
        nameField.setText(consumer == null ? "" : consumer.getName());
        stateField.setText(consumer == null ? "" : consumer.getState());

        Coordinator coordinator = consumer == null ? null : consumer.getCoordinator();
        setCoordinator(coordinator);

        // Only the selected tab reloads now; the others load when the user switches to them.
        tabChanged();
        updateButtons();
        revalidate();
        repaint();
    }

    /**
     * Set coordinator properties
     * @param coordinator The coordinator
     */
    private void setCoordinator(Coordinator coordinator) {
        coordinatorHostField.setText(coordinator == null ? "" : coordinator.getHost());
        // The numeric port is turned into text with String.valueOf; a null coordinator clears all
        // three fields.
        coordinatorPortField.setText(coordinator == null ? "" : String.valueOf(coordinator.getPort()));
        coordinatorRackField.setText(coordinator == null ? "" : coordinator.getRack());
    }
}
