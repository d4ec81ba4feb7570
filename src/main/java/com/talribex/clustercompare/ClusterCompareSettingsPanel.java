/*
 * Shows a tabbed Swing panel whose checkboxes mirror a ClusterCompareOptions object field by
 * field, plus two exclusion strings that have no control of their own and are edited through a
 * dialog. applyOptions copies an options object into the checkboxes and strings, then recomputes
 * which dependent controls are enabled. getOptions builds a fresh options object from the current
 * selections. Master checkboxes on several tabs call updateEnabledStates through action listeners,
 * so their sub-options grey out while the master is off.
 */
package com.talribex.clustercompare;

import com.talribex.common.I18NHelper;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class ClusterCompareSettingsPanel extends JPanel {

    /**
     * Field initializers run before the constructor body, so every checkbox and button already
     * exists when init wires listeners and builds the tabs; each label is looked up by its key
     * through check.
     */
    private final JCheckBox compareTopics                             = check("clusterconfig_setting_compare_topics");
    private final JCheckBox compareTopicPartitions                    = check("clusterconfig_setting_compare_topic_partitions");
    private final JCheckBox compareTopicReplicationFactor             = check("clusterconfig_setting_compare_topic_replication_factor");
    private final JCheckBox compareTopicConfigs                       = check("clusterconfig_setting_compare_topic_configs");
    private final JButton topicConfigExclusionsButton                 = new JButton(I18NHelper.getUIString("clusterconfig_exclusions_button"));
    private final JCheckBox compareTopicIsr                           = check("clusterconfig_setting_compare_topic_isr");

    private final JCheckBox compareConsumers                          = check("clusterconfig_setting_compare_consumers");
    private final JCheckBox compareConsumerState                      = check("clusterconfig_setting_compare_consumer_state");
    private final JCheckBox compareConsumerMembers                    = check("clusterconfig_setting_compare_consumer_members");
    private final JCheckBox compareConsumerConsumedPartitions         = check("clusterconfig_setting_compare_consumer_consumed_partitions");

    private final JCheckBox compareShareGroups                        = check("clusterconfig_setting_compare_share_groups");
    /**
     * The share group and streams group sub-options reuse the consumer label keys, so their text
     * matches the consumer tab; they are still separate components backed by separate option
     * fields.
     */
    private final JCheckBox compareShareGroupState                    = check("clusterconfig_setting_compare_consumer_state");
    private final JCheckBox compareShareGroupMembers                  = check("clusterconfig_setting_compare_consumer_members");
    private final JCheckBox compareShareGroupConsumedPartitions       = check("clusterconfig_setting_compare_consumer_consumed_partitions");

    private final JCheckBox compareStreamsGroups                      = check("clusterconfig_setting_compare_streams_groups");
    private final JCheckBox compareStreamsGroupState                  = check("clusterconfig_setting_compare_consumer_state");
    private final JCheckBox compareStreamsGroupMembers                = check("clusterconfig_setting_compare_consumer_members");
    private final JCheckBox compareStreamsGroupConsumedPartitions     = check("clusterconfig_setting_compare_consumer_consumed_partitions");

    private final JCheckBox compareBrokers                            = check("clusterconfig_setting_compare_brokers");
    private final JCheckBox compareBrokerPorts                        = check("clusterconfig_setting_compare_broker_ports");
    private final JCheckBox compareBrokerRack                         = check("clusterconfig_setting_compare_broker_rack");
    private final JCheckBox compareBrokerController                   = check("clusterconfig_setting_compare_broker_controller");
    private final JCheckBox compareBrokerConfigs                      = check("clusterconfig_setting_compare_broker_configs");
    private final JButton brokerConfigExclusionsButton                = new JButton(I18NHelper.getUIString("clusterconfig_exclusions_button"));

    private final JCheckBox compareAcls                               = check("clusterconfig_setting_compare_acls");
    private final JCheckBox compareQuotas                             = check("clusterconfig_setting_compare_quotas");
    private final JCheckBox compareQuorum                             = check("clusterconfig_setting_compare_quorum");
    private final JCheckBox compareQuorumReplicas                     = check("clusterconfig_setting_compare_quorum_replicas");

    /**
     * Comma-separated exclusion lists kept only here; applyOptions turns null into "", so they are
     * never null afterwards, and editConfigExclusions replaces them only when the dialog is
     * accepted.
     */
    private String topicConfigExclusions                              = "";
    private String brokerConfigExclusions                             = "";

    /**
     * init registers listeners and lays out the tabs; applyOptions with a default options object
     * then sets the initial selections and enabled states.
     */
    public ClusterCompareSettingsPanel() {
        init();
        applyOptions(new ClusterCompareOptions());
    }

    /**
     * Reads isSelected on every checkbox whatever its enabled state, so a disabled sub-option
     * still reports its last checked value; code reading the result has to check the master flag
     * itself, e.g. compareTopicIsr may be true while compareTopicPartitions is false.
     */
    public ClusterCompareOptions getOptions() {
        ClusterCompareOptions ret = new ClusterCompareOptions();
        ret.compareTopics = compareTopics.isSelected();
        ret.compareTopicPartitions = compareTopicPartitions.isSelected();
        ret.compareTopicReplicationFactor = compareTopicReplicationFactor.isSelected();
        ret.compareTopicConfigs = compareTopicConfigs.isSelected();
        // The exclusion strings come from the panel fields, not from a component, so dialog edits
        // reach callers only through this method.
        ret.topicConfigExclusions = topicConfigExclusions;
        ret.compareTopicIsr = compareTopicIsr.isSelected();

        ret.compareConsumers = compareConsumers.isSelected();
        ret.compareConsumerState = compareConsumerState.isSelected();
        ret.compareConsumerMembers = compareConsumerMembers.isSelected();
        ret.compareConsumerConsumedPartitions = compareConsumerConsumedPartitions.isSelected();
        ret.compareShareGroups = compareShareGroups.isSelected();
        ret.compareShareGroupState = compareShareGroupState.isSelected();
        ret.compareShareGroupMembers = compareShareGroupMembers.isSelected();
        ret.compareShareGroupConsumedPartitions = compareShareGroupConsumedPartitions.isSelected();
        ret.compareStreamsGroups = compareStreamsGroups.isSelected();
        ret.compareStreamsGroupState = compareStreamsGroupState.isSelected();
        ret.compareStreamsGroupMembers = compareStreamsGroupMembers.isSelected();
        ret.compareStreamsGroupConsumedPartitions = compareStreamsGroupConsumedPartitions.isSelected();

        ret.compareBrokers = compareBrokers.isSelected();
        ret.compareBrokerPorts = compareBrokerPorts.isSelected();
        ret.compareBrokerRack = compareBrokerRack.isSelected();
        ret.compareBrokerController = compareBrokerController.isSelected();
        ret.compareBrokerConfigs = compareBrokerConfigs.isSelected();
        ret.brokerConfigExclusions = brokerConfigExclusions;

        ret.compareAcls = compareAcls.isSelected();
        ret.compareQuotas = compareQuotas.isSelected();
        ret.compareQuorum = compareQuorum.isSelected();
        ret.compareQuorumReplicas = compareQuorumReplicas.isSelected();
        return ret;
    }

    /**
     * A null argument is treated as a default ClusterCompareOptions, so every control is reset
     * rather than left unchanged.
     */
    public void applyOptions(ClusterCompareOptions options) {
        if (options == null) {
            options = new ClusterCompareOptions();
        }

        compareTopics.setSelected(options.compareTopics);
        compareTopicPartitions.setSelected(options.compareTopicPartitions);
        compareTopicReplicationFactor.setSelected(options.compareTopicReplicationFactor);
        compareTopicConfigs.setSelected(options.compareTopicConfigs);
        // Null exclusions become "" so the dialog and getOptions never receive null.
        topicConfigExclusions = options.topicConfigExclusions == null ? "" : options.topicConfigExclusions;
        compareTopicIsr.setSelected(options.compareTopicIsr);

        compareConsumers.setSelected(options.compareConsumers);
        compareConsumerState.setSelected(options.compareConsumerState);
        compareConsumerMembers.setSelected(options.compareConsumerMembers);
        compareConsumerConsumedPartitions.setSelected(options.compareConsumerConsumedPartitions);
        compareShareGroups.setSelected(options.compareShareGroups);
        compareShareGroupState.setSelected(options.compareShareGroupState);
        compareShareGroupMembers.setSelected(options.compareShareGroupMembers);
        compareShareGroupConsumedPartitions.setSelected(options.compareShareGroupConsumedPartitions);
        compareStreamsGroups.setSelected(options.compareStreamsGroups);
        compareStreamsGroupState.setSelected(options.compareStreamsGroupState);
        compareStreamsGroupMembers.setSelected(options.compareStreamsGroupMembers);
        compareStreamsGroupConsumedPartitions.setSelected(options.compareStreamsGroupConsumedPartitions);

        compareBrokers.setSelected(options.compareBrokers);
        compareBrokerPorts.setSelected(options.compareBrokerPorts);
        compareBrokerRack.setSelected(options.compareBrokerRack);
        compareBrokerController.setSelected(options.compareBrokerController);
        compareBrokerConfigs.setSelected(options.compareBrokerConfigs);
        brokerConfigExclusions = options.brokerConfigExclusions == null ? "" : options.brokerConfigExclusions;

        compareAcls.setSelected(options.compareAcls);
        compareQuotas.setSelected(options.compareQuotas);
        compareQuorum.setSelected(options.compareQuorum);
        compareQuorumReplicas.setSelected(options.compareQuorumReplicas);
        // setSelected fires item and change events but no ActionEvent, so the listeners added in
        // init do not run here; without this call the enabled states would keep matching the
        // previous options.
        updateEnabledStates();
    }

    /**
     * Listeners are added only to checkboxes that gate other controls: the masters, plus topic
     * partitions (gates ISR), topic configs and broker configs (gate the exclusion buttons).
     */
    private void init() {
        setLayout(new BorderLayout());
        compareTopics.addActionListener(event -> updateEnabledStates());
        compareTopicPartitions.addActionListener(event -> updateEnabledStates());
        compareTopicConfigs.addActionListener(event -> updateEnabledStates());
        // The boolean selects which exclusion string the dialog edits: true for topic configs,
        // false for broker configs.
        topicConfigExclusionsButton.addActionListener(event -> editConfigExclusions(true));
        compareConsumers.addActionListener(event -> updateEnabledStates());
        compareShareGroups.addActionListener(event -> updateEnabledStates());
        compareStreamsGroups.addActionListener(event -> updateEnabledStates());
        compareBrokers.addActionListener(event -> updateEnabledStates());
        compareBrokerConfigs.addActionListener(event -> updateEnabledStates());
        brokerConfigExclusionsButton.addActionListener(event -> editConfigExclusions(false));
        compareQuorum.addActionListener(event -> updateEnabledStates());

        // Tabs are added in this fixed order, each titled by its ClusterCompareObjectType; ACL and
        // quota tabs hold a single checkbox with no dependents.
        JTabbedPane tabs = new JTabbedPane();
        tabs.add(ClusterCompareObjectType.TOPIC.getTabTitle(), createGroupPanel(
                compareTopics,
                compareTopicPartitions,
                compareTopicReplicationFactor,
                compareTopicConfigs,
                compareTopicIsr));
        tabs.add(ClusterCompareObjectType.CONSUMER.getTabTitle(), createGroupPanel(
                compareConsumers,
                compareConsumerState,
                compareConsumerMembers,
                compareConsumerConsumedPartitions));
        tabs.add(ClusterCompareObjectType.SHARE_GROUP.getTabTitle(), createGroupPanel(
                compareShareGroups,
                compareShareGroupState,
                compareShareGroupMembers,
                compareShareGroupConsumedPartitions));
        tabs.add(ClusterCompareObjectType.STREAMS_GROUP.getTabTitle(), createGroupPanel(
                compareStreamsGroups,
                compareStreamsGroupState,
                compareStreamsGroupMembers,
                compareStreamsGroupConsumedPartitions));
        tabs.add(ClusterCompareObjectType.BROKER.getTabTitle(), createGroupPanel(
                compareBrokers,
                compareBrokerPorts,
                compareBrokerRack,
                compareBrokerController,
                compareBrokerConfigs));
        tabs.add(ClusterCompareObjectType.ACL.getTabTitle(), createGroupPanel(compareAcls));
        tabs.add(ClusterCompareObjectType.QUOTA.getTabTitle(), createGroupPanel(compareQuotas));
        tabs.add(ClusterCompareObjectType.QUORUM.getTabTitle(), createGroupPanel(compareQuorum, compareQuorumReplicas));
        add(tabs, BorderLayout.CENTER);
    }

    /**
     * Recomputes every enabled flag from the current selections only. Example: topics on,
     * partitions off, configs on gives partitions, replication factor and configs enabled, ISR
     * disabled, topic exclusions button enabled. Selections are never changed, only enabled
     * states.
     */
    private void updateEnabledStates() {
        setEnabled(compareTopics.isSelected(), compareTopicPartitions, compareTopicReplicationFactor, compareTopicConfigs);
        // ISR needs both topics and partitions selected, so unchecking either greys it out.
        setEnabled(compareTopics.isSelected() && compareTopicPartitions.isSelected(), compareTopicIsr);
        // The exclusions button follows both the master and the configs checkbox; with topics off
        // it stays disabled even if configs is still checked.
        topicConfigExclusionsButton.setEnabled(compareTopics.isSelected() && compareTopicConfigs.isSelected());

        setEnabled(compareConsumers.isSelected(), compareConsumerState, compareConsumerMembers, compareConsumerConsumedPartitions);
        setEnabled(compareShareGroups.isSelected(), compareShareGroupState, compareShareGroupMembers, compareShareGroupConsumedPartitions);
        setEnabled(compareStreamsGroups.isSelected(), compareStreamsGroupState, compareStreamsGroupMembers, compareStreamsGroupConsumedPartitions);

        setEnabled(compareBrokers.isSelected(), compareBrokerPorts, compareBrokerRack, compareBrokerController, compareBrokerConfigs);
        brokerConfigExclusionsButton.setEnabled(compareBrokers.isSelected() && compareBrokerConfigs.isSelected());

        setEnabled(compareQuorum.isSelected(), compareQuorumReplicas);
    }

    /**
     * Varargs overload, distinct from JComponent.setEnabled(boolean) by signature; it touches only
     * the passed checkboxes, and with none it does nothing.
     */
    private void setEnabled(boolean enabled, JCheckBox... checkBoxes) {
        for (JCheckBox checkBox : checkBoxes) {
            checkBox.setEnabled(enabled);
        }
    }

    /**
     * Stacks the checkboxes one per row in the given order, each through rowComponent, under a
     * titled border that uses the same key on every tab.
     */
    private JPanel createGroupPanel(JCheckBox... checkBoxes) {
        JPanel ret = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        ret.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_general")));

        c.gridx = 0;
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The same constraints object is reused for each row; only gridy changes inside the loop.
        c.insets = new Insets(2, 4, 2, 4);

        for (int i = 0; i < checkBoxes.length; i++) {
            c.gridy = i;
            ret.add(rowComponent(checkBoxes[i]), c);
        }
        // A filler placed after the last row takes all extra vertical space (weighty 1.0), so the
        // rows stay at the top instead of spreading out; e.g. with five checkboxes it sits at row
        // 5.
        c.gridy = checkBoxes.length;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        ret.add(new JPanel(), c);
        return ret;
    }

    // Config checkboxes get their exclusions button placed beside them on the same row
    private JComponent rowComponent(JCheckBox checkBox) {
        // Compared by identity against the two config fields; any other checkbox is added directly
        // with no wrapper panel.
        if (checkBox != compareTopicConfigs && checkBox != compareBrokerConfigs) {
            return checkBox;
        }
        JPanel ret = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        ret.add(checkBox, c);

        c.gridx = 1;
        c.insets = new Insets(0, 8, 0, 0);
        // The button is chosen by the same identity test, so each config checkbox gets its own
        // exclusions button.
        ret.add(checkBox == compareTopicConfigs ? topicConfigExclusionsButton : brokerConfigExclusionsButton, c);

        // A filler in a third column with weightx 1.0 absorbs the extra width, keeping the
        // checkbox and button packed to the left.
        c.gridx = 2;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        ret.add(new JPanel(), c);
        return ret;
    }

    /**
     * Builds a checkbox whose text is the UI string for the given key; it holds no other state.
     */
    private JCheckBox check(String key) {
        return new JCheckBox(I18NHelper.getUIString(key));
    }

    /**
     * Opens the exclusions dialog seeded with the chosen current string;
     * SwingUtilities.getWindowAncestor gives null if the panel is not yet inside a window.
     */
    private void editConfigExclusions(boolean topicConfigs) {
        Window parent = SwingUtilities.getWindowAncestor(this);
        ClusterCompareConfigExclusionsDialog dialog = new ClusterCompareConfigExclusionsDialog(
                parent,
                topicConfigs ? topicConfigExclusions : brokerConfigExclusions);
        dialog.setVisible(true);
        // The result is read only after setVisible returns; when the dialog was not accepted, the
        // stored exclusions stay as they were.
        if (!dialog.isAccepted()) {
            return;
        }
        if (topicConfigs) {
            topicConfigExclusions = dialog.getExclusionsCsv();
        } else {
            brokerConfigExclusions = dialog.getExclusionsCsv();
        }
    }
}
