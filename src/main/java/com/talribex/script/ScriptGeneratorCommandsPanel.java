/*
 * Builds the panel where the user picks which script commands to generate, with one category per
 * object type found in the current selection. A category table on the left drives a CardLayout on
 * the right, and each card holds checkbox groups that are filtered by the connection's cluster
 * version. Checkbox states are copied into commandSelections before each rebuild, read or save, so
 * choices survive repopulation. They are stored in user settings as a comma-separated key=value
 * string and can also be exchanged with a project as a map. populate must run before any
 * checkboxes exist, so getSelectedCommandKeys reports only keys built by the latest populate.
 */
package com.talribex.script;

import ca.odell.glazedlists.TextFilterator;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.enums.ClusterVersion;
import com.talribex.model.ServerConnection;
import com.talribex.ui.common.SoloTable;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * Script generator panel displaying one command panel per selected object type.
 */
class ScriptGeneratorCommandsPanel extends JPanel {

    /**
     * User-settings key that saveSelections writes and loadSelections reads, holding a string such
     * as "topics_list=true,acls_list=false".
     */
    private static final String KEY_COMMAND_SELECTIONS = "scriptgenerator_command_selections";

    /**
     * Holds one row per object type found in the last populate; its single selection decides which
     * card is shown.
     */
    private final SoloTable<ScriptGeneratorCommandCategory> categoryTable;
    /**
     * Cards are registered under type.name(), which is the same name showSelectedCategory passes
     * to CardLayout.show.
     */
    private final JPanel detailsCards = new JPanel(new CardLayout());
    /**
     * Checkboxes from the current populate only, keyed by command key; insertion order is display
     * order, so getSelectedCommandKeys returns keys in that order.
     */
    private final Map<String, JCheckBox> commandChecks = new LinkedHashMap<String, JCheckBox>();
    /**
     * Remembered state per command key that outlives populate, so it may hold keys whose
     * checkboxes are not currently built.
     */
    private final Map<String, Boolean> commandSelections = new LinkedHashMap<String, Boolean>();
    /**
     * Set by loadSelections and applyProjectCommandSelections when they produce a non-empty map;
     * once true, isSelected gives options without a stored entry an unchecked box instead of their
     * default.
     */
    private boolean hasSavedCommandSelections;
    private final Map<ScriptGeneratorObjectType, JPanel> detailPanels = new LinkedHashMap<ScriptGeneratorObjectType, JPanel>();
    /**
     * Read by CommandOption.isSupported while groups are built, so it must be set before any
     * addCommandGroup call.
     */
    private ServerConnection currentConnection;

    /**
     * Constructor
     */
    ScriptGeneratorCommandsPanel() {
        super(new BorderLayout(4, 4));
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        // The anonymous subclass switches the visible card whenever the table selection changes.
        categoryTable = new SoloTable<ScriptGeneratorCommandCategory>(new ScriptGeneratorCategoryTableFormat(), 0, true, getFilterator(), getComparator()) {
            @Override
            public void selectionChanged() {
                showSelectedCategory();
            }
        };
        JPanel categoryPanel = new JPanel(new BorderLayout());
        categoryPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("scriptgenerator_categories")));
        categoryPanel.add(new JScrollPane(categoryTable), BorderLayout.CENTER);
        // Categories sit on the left and the card area on the right, with the divider starting 200
        // pixels in.
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, categoryPanel, detailsCards);
        split.setDividerLocation(200);
        split.setDividerSize(2);
        add(split, BorderLayout.CENTER);
        // Runs last so stored selections are in memory before the first populate creates
        // checkboxes.
        loadSelections();
    }

    /**
     * Populate the command panels based on the supplied selected objects.
     * @param selectedObjects selected objects
     * @param connection current connection
     */
    void populate(List<ScriptGeneratorObject> selectedObjects, ServerConnection connection) {
        // Must come before commandChecks.clear(), otherwise toggles the user made on the old
        // checkboxes would be lost.
        updateCommandSelections();
        // Set before any group is built because option filtering reads this connection's version.
        currentConnection = connection;
        commandChecks.clear();
        categoryTable.clear();
        detailsCards.removeAll();
        detailPanels.clear();

        // Cluster commands
        if (hasType(selectedObjects, ScriptGeneratorObjectType.CLUSTER)) {
            addCategory(ScriptGeneratorObjectType.CLUSTER, I18NHelper.getUIString("scriptgenerator_cluster"));
            JPanel panel = createDetailPanel();
            // Options whose minimum version is above the connection's are dropped; for example, a
            // connection whose version ordinal is below VERSION_4_0_0's loses the share-group and
            // streams-group rows, while the unversioned rows stay.
            int row = addCommandGroup(panel, 0, "scriptgenerator_group_list_commands",
                    new CommandOption("topics_list", "commonui_topics", true),
                    new CommandOption("consumer_groups_list", "scriptgenerator_command_list_consumer_groups", false),
                    new CommandOption("share_groups_list", "commonui_share_groups", false, ClusterVersion.VERSION_4_0_0),
                    new CommandOption("streams_groups_list", "commonui_streams_groups", false, ClusterVersion.VERSION_4_1_0),
                    new CommandOption("acls_list", "scriptgenerator_command_list_acls", false),
                    new CommandOption("broker_configs_list", "scriptgenerator_command_list_broker_configs", false),
                    new CommandOption("topic_configs_list", "scriptgenerator_command_list_topic_configs", false),
                    new CommandOption("user_configs_list", "scriptgenerator_command_list_user_configs", false),
                    new CommandOption("client_configs_list", "scriptgenerator_command_list_client_configs", false),
                    new CommandOption("ip_configs_list", "scriptgenerator_command_list_ip_configs", false, ClusterVersion.VERSION_2_6_0),
                    new CommandOption("delegation_tokens_list", "scriptgenerator_command_list_delegation_tokens", false, ClusterVersion.VERSION_1_1_0),
                    new CommandOption("log_dirs_list", "scriptgenerator_command_list_log_dirs", false, ClusterVersion.VERSION_1_0_0));
            // If every diagnostics option were unsupported, row would come back unchanged and no
            // empty titled box would be added.
            row = addCommandGroup(panel, row, "scriptgenerator_group_diagnostics",
                    new CommandOption("broker_api_versions", "scriptgenerator_command_broker_api_versions", true),
                    new CommandOption("features_describe", "scriptgenerator_command_features_describe", true, ClusterVersion.VERSION_2_7_0),
                    new CommandOption("cluster_metadata", "scriptgenerator_command_cluster_metadata", false, ClusterVersion.VERSION_2_4_0),
                    new CommandOption("metadata_quorum_status", "scriptgenerator_command_metadata_quorum", false, ClusterVersion.VERSION_2_8_0));
            // The filler takes the leftover height so the groups stay packed at the top of the
            // card.
            addFiller(panel, row);
            addDetailPanel(ScriptGeneratorObjectType.CLUSTER, panel);
        }

        // Topic commands
        if (hasType(selectedObjects, ScriptGeneratorObjectType.TOPIC)) {
            addCategory(ScriptGeneratorObjectType.TOPIC, I18NHelper.getUIString("commonui_topics"));
            JPanel panel = createDetailPanel();
            int row = addCommandGroup(panel, 0, "commonui_topics",
                    new CommandOption("topic_describe", "scriptgenerator_command_topic_describe", true),
                    new CommandOption("topic_create", "scriptgenerator_command_topic_create", false),
                    new CommandOption("topic_delete", "scriptgenerator_command_topic_delete", false),
                    new CommandOption("topic_configs", "scriptgenerator_command_topic_configs", true));
            row = addCommandGroup(panel, row, "commonui_messages",
                    new CommandOption("console_consumer", "scriptgenerator_command_console_consumer", false),
                    new CommandOption("console_producer", "scriptgenerator_command_console_producer", false));
            addFiller(panel, row);
            addDetailPanel(ScriptGeneratorObjectType.TOPIC, panel);
        }

        // Consumer commands
        if (hasType(selectedObjects, ScriptGeneratorObjectType.CONSUMER)) {
            addCategory(ScriptGeneratorObjectType.CONSUMER, I18NHelper.getUIString("scriptgenerator_tab_consumers"));
            JPanel panel = createDetailPanel();
            int row = addCommandGroup(panel, 0, "scriptgenerator_tab_consumers",
                    new CommandOption("consumer_describe", "scriptgenerator_command_consumer_describe", true),
                    new CommandOption("consumer_reset", "scriptgenerator_command_consumer_reset", false),
                    new CommandOption("consumer_delete", "scriptgenerator_command_consumer_delete", false));
            addFiller(panel, row);
            addDetailPanel(ScriptGeneratorObjectType.CONSUMER, panel);
        }

        // Share group commands
        if (hasType(selectedObjects, ScriptGeneratorObjectType.SHARE_GROUP)) {
            addCategory(ScriptGeneratorObjectType.SHARE_GROUP, I18NHelper.getUIString("commonui_share_groups"));
            JPanel panel = createDetailPanel();
            int row = addCommandGroup(panel, 0, "commonui_share_groups",
                    new CommandOption("share_group_describe", "scriptgenerator_command_share_group_describe", true),
                    new CommandOption("share_group_reset", "scriptgenerator_command_share_group_reset", false),
                    new CommandOption("share_group_delete", "scriptgenerator_command_share_group_delete", false));
            addFiller(panel, row);
            addDetailPanel(ScriptGeneratorObjectType.SHARE_GROUP, panel);
        }

        // Streams group commands
        if (hasType(selectedObjects, ScriptGeneratorObjectType.STREAMS_GROUP)) {
            addCategory(ScriptGeneratorObjectType.STREAMS_GROUP, I18NHelper.getUIString("commonui_streams_groups"));
            JPanel panel = createDetailPanel();
            int row = addCommandGroup(panel, 0, "commonui_streams_groups",
                    new CommandOption("streams_group_describe", "scriptgenerator_command_streams_group_describe", true),
                    new CommandOption("streams_group_reset", "scriptgenerator_command_streams_group_reset", false),
                    new CommandOption("streams_group_delete", "scriptgenerator_command_streams_group_delete", false));
            addFiller(panel, row);
            addDetailPanel(ScriptGeneratorObjectType.STREAMS_GROUP, panel);
        }

        // Broker commands
        if (hasType(selectedObjects, ScriptGeneratorObjectType.BROKER)) {
            addCategory(ScriptGeneratorObjectType.BROKER, I18NHelper.getUIString("commonui_brokers"));
            JPanel panel = createDetailPanel();
            int row = 0;
            row = addCommandGroup(panel, row, "commonui_brokers",
                    new CommandOption("log_dirs", "scriptgenerator_command_log_dirs", false, ClusterVersion.VERSION_1_0_0));
            addFiller(panel, row);
            addDetailPanel(ScriptGeneratorObjectType.BROKER, panel);
        }

        // ACL commands
        if (hasType(selectedObjects, ScriptGeneratorObjectType.ACL)) {
            // The ACL category reuses the list-ACLs label key for both its table row and its group
            // title.
            addCategory(ScriptGeneratorObjectType.ACL, I18NHelper.getUIString("scriptgenerator_command_list_acls"));
            JPanel panel = createDetailPanel();
            int row = 0;
            row = addCommandGroup(panel, row, "scriptgenerator_command_list_acls",
                    new CommandOption("acl_list", "scriptgenerator_command_acl_list", true),
                    new CommandOption("acl_create", "scriptgenerator_command_acl_create", false),
                    new CommandOption("acl_remove", "scriptgenerator_command_acl_remove", false));
            addFiller(panel, row);
            addDetailPanel(ScriptGeneratorObjectType.ACL, panel);
        }

        // Quota commands
        if (hasType(selectedObjects, ScriptGeneratorObjectType.QUOTA)) {
            addCategory(ScriptGeneratorObjectType.QUOTA, I18NHelper.getUIString("commonui_quotas"));
            JPanel panel = createDetailPanel();
            int row = addCommandGroup(panel, 0, "commonui_quotas",
                    new CommandOption("quota_describe", "scriptgenerator_command_quota_describe", true),
                    new CommandOption("quota_add_update", "scriptgenerator_command_quota_add_update", false),
                    new CommandOption("quota_delete", "scriptgenerator_command_quota_delete", false));
            addFiller(panel, row);
            addDetailPanel(ScriptGeneratorObjectType.QUOTA, panel);
        }

        // With no matching types the table is empty, nothing is selected and no card is chosen.
        if (categoryTable.listSize() > 0) {
            categoryTable.selectFirstRow();
        }
        // Revalidation is needed because cards were removed and added on a container that may
        // already be displayed.
        detailsCards.revalidate();
        detailsCards.repaint();
    }

    /**
     * Return selected command keys.
     * @return selected command keys
     */
    List<String> getSelectedCommandKeys() {
        // Syncing first also keeps commandSelections current; the result itself is read straight
        // from the checkboxes, and it is empty if populate has not built any.
        updateCommandSelections();
        List<String> ret = new ArrayList<String>();
        for (String key : commandChecks.keySet()) {
            if (commandChecks.get(key).isSelected()) {
                ret.add(key);
            }
        }
        return ret;
    }

    /**
     * Add category to table.
     * @param type object type
     * @param label category label
     */
    private void addCategory(ScriptGeneratorObjectType type, String label) {
        categoryTable.addObject(new ScriptGeneratorCommandCategory(type, label));
    }

    /**
     * Add detail panel to card layout.
     * @param type object type
     * @param panel detail panel
     */
    private void addDetailPanel(ScriptGeneratorObjectType type, JPanel panel) {
        detailPanels.put(type, panel);
        // Each card is wrapped in a scroll pane so long groups scroll instead of being cut off.
        detailsCards.add(new JScrollPane(panel), type.name());
    }

    /**
     * Create command detail panel.
     * @return panel
     */
    private JPanel createDetailPanel() {
        JPanel ret = new JPanel(new GridBagLayout());
        ret.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        return ret;
    }

    /**
     * Add command group to panel.
     * @param panel details panel
     * @param row next row
     * @param titleKey group title key
     * @param options command options for group
     * @return next row after group
     */
    private int addCommandGroup(JPanel panel, int row, String titleKey, CommandOption... options) {
        // Returning the same row when nothing is supported leaves no gap in the outer grid.
        List<CommandOption> supportedOptions = supportedOptions(options);
        if (supportedOptions.isEmpty()) {
            return row;
        }
        // Each group is its own titled grid panel, placed at column 0 of the given outer row and
        // stretched across the width.
        JPanel sectionPanel = new JPanel(new GridBagLayout());
        sectionPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString(titleKey)));
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(2, 0, 2, 0);
        panel.add(sectionPanel, c);
        // Rows inside the group are counted separately from the outer row, which advances by only
        // one per group.
        int sectionRow = 0;
        for (CommandOption option : supportedOptions) {
            // Each option row has three columns: the label with weight 0.45, the checkbox with no
            // weight, and an empty panel with weight 0.55, so label and box stay in the left part
            // of the width.
            JLabel label = new JLabel(I18NHelper.getUIString(option.labelKey));
            JCheckBox check = new JCheckBox();
            // The initial state comes from remembered selections or the option's default; see
            // isSelected.
            check.setSelected(isSelected(option));
            commandChecks.put(option.key, check);
            c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = sectionRow;
            c.weightx = 0.45;
            c.anchor = GridBagConstraints.WEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = new Insets(0, 3, 1, 3);
            sectionPanel.add(label, c);
            c = new GridBagConstraints();
            c.gridx = 1;
            c.gridy = sectionRow;
            c.anchor = GridBagConstraints.EAST;
            c.insets = new Insets(0, 3, 1, 3);
            sectionPanel.add(check, c);
            c = new GridBagConstraints();
            c.gridx = 2;
            c.gridy = sectionRow++;
            c.weightx = 0.55;
            c.fill = GridBagConstraints.HORIZONTAL;
            sectionPanel.add(new JPanel(), c);
        }
        // A group occupies exactly one outer row whatever its option count, so the next group goes
        // at row + 1.
        return row + 1;
    }

    /**
     * Return if option is selected.
     * @param option command option
     * @return true if selected
     */
    private boolean isSelected(CommandOption option) {
        // Example: the default for topics_list is true, but if the saved settings hold only
        // "acls_list=true", the flag is set and topics_list starts unchecked. Without saved
        // settings, an entry recorded by an earlier populate still wins over the default.
        // Boolean.TRUE.equals turns a missing entry into false.
        if (hasSavedCommandSelections || commandSelections.containsKey(option.key)) {
            return Boolean.TRUE.equals(commandSelections.get(option.key));
        }
        return option.selected;
    }

    /**
     * Return options supported by current connection.
     * @param options command options
     * @return supported command options
     */
    private List<CommandOption> supportedOptions(CommandOption... options) {
        // Keeps the declared order of options, which becomes the display order.
        List<CommandOption> ret = new ArrayList<CommandOption>();
        for (CommandOption option : options) {
            if (option.isSupported()) {
                ret.add(option);
            }
        }
        return ret;
    }

    /**
     * Add filler panel.
     * @param panel details panel
     * @param row next row
     */
    private void addFiller(JPanel panel, int row) {
        // A weighty of 1.0 makes this empty panel absorb all extra vertical space below the
        // groups.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        panel.add(new JPanel(), c);
    }

    /**
     * Show selected category card.
     */
    private void showSelectedCategory() {
        // An empty or multi-row selection leaves the current card unchanged.
        List<ScriptGeneratorCommandCategory> selection = categoryTable.getSelection();
        if (selection.size() == 1) {
            ((CardLayout) detailsCards.getLayout()).show(detailsCards, selection.get(0).type.name());
        }
    }

    /**
     * Update command selection map from visible controls.
     */
    private void updateCommandSelections() {
        // Only keys with built checkboxes are overwritten; remembered entries for other types stay
        // as they were.
        for (String key : commandChecks.keySet()) {
            commandSelections.put(key, commandChecks.get(key).isSelected());
        }
    }

    /**
     * Save command selection state into user settings.
     */
    void saveSelections() {
        updateCommandSelections();
        // Writes entries in commandSelections order as key=value joined by commas; loadSelections
        // splits on commas and on the first '=', and none of the keys used here contain either
        // character.
        StringBuilder value = new StringBuilder();
        for (String key : commandSelections.keySet()) {
            if (value.length() > 0) {
                value.append(",");
            }
            value.append(key).append("=").append(commandSelections.get(key));
        }
        Environment.getEnv().getUserSettings().setString(KEY_COMMAND_SELECTIONS, value.toString());
    }

    /**
     * Return project command selections.
     * @return project command selections
     */
    Map<String, Boolean> getProjectCommandSelections() {
        updateCommandSelections();
        // Returns a copy, so later changes by the caller do not touch the panel's state.
        return new LinkedHashMap<String, Boolean>(commandSelections);
    }

    /**
     * Apply project command selections.
     * @param selections project command selections
     */
    void applyProjectCommandSelections(Map<String, Boolean> selections) {
        // Replaces rather than merges: a null or empty map clears the flag, so the next populate
        // falls back to option defaults.
        commandSelections.clear();
        if (selections != null) {
            commandSelections.putAll(selections);
        }
        hasSavedCommandSelections = !commandSelections.isEmpty();
        // Only checkboxes that have an entry are updated now; the others keep their state, and the
        // map takes full effect on the next populate.
        for (String key : commandChecks.keySet()) {
            if (commandSelections.containsKey(key)) {
                commandChecks.get(key).setSelected(commandSelections.get(key));
            }
        }
    }

    /**
     * Load command selection state from user settings.
     */
    private void loadSelections() {
        // Without user settings nothing is loaded and the flag stays false, so defaults apply.
        if (Environment.getEnv().getUserSettings() == null) {
            return;
        }
        String value = Environment.getEnv().getUserSettings().getString(KEY_COMMAND_SELECTIONS);
        if (value == null || value.trim().isEmpty()) {
            return;
        }
        // Example: "topics_list=true,bad,=x" gives one entry; "bad" has no '=' and "=x" has an
        // empty key (index 0), so both are skipped.
        for (String entry : value.split(",")) {
            int index = entry.indexOf('=');
            if (index > 0) {
                // Boolean.valueOf yields true only for "true" in any letter case; any other text
                // is stored as false.
                commandSelections.put(entry.substring(0, index), Boolean.valueOf(entry.substring(index + 1)));
            }
        }
        hasSavedCommandSelections = !commandSelections.isEmpty();
    }

    /**
     * Return the text filterator.
     * @return text filterator
     */
    private TextFilterator<ScriptGeneratorCommandCategory> getFilterator() {
        // Filtering of the category table delegates to the category's own addFilterStrings.
        return (baseList, category) -> category.addFilterStrings(baseList);
    }

    /**
     * Return the comparator.
     * @return comparator
     */
    private Comparator<ScriptGeneratorCommandCategory> getComparator() {
        // Orders categories by label, ignoring letter case.
        return (category1, category2) -> category1.label.compareToIgnoreCase(category2.label);
    }

    /**
     * Return whether selection contains object type.
     * @param objects selected objects
     * @param type object type
     * @return true if selected
     */
    private boolean hasType(List<ScriptGeneratorObject> objects, ScriptGeneratorObjectType type) {
        // An empty list returns false, so that type gets no category or card.
        for (ScriptGeneratorObject object : objects) {
            if (object.type == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Script generator command option.
     */
    private class CommandOption {

        /**
         * Command key used in commandChecks, commandSelections and the saved settings string.
         */
        final String key;
        final String labelKey;
        /**
         * Default checkbox state, used only when no remembered selection applies.
         */
        final boolean selected;
        /**
         * A null value means the option is supported on every connection.
         */
        final ClusterVersion minVersion;

        /**
         * Constructor
         * @param key command key
         * @param labelKey command label key
         * @param selected default selected state
         */
        CommandOption(String key, String labelKey, boolean selected) {
            this(key, labelKey, selected, null);
        }

        /**
         * Constructor
         * @param key command key
         * @param labelKey command label key
         * @param selected default selected state
         * @param minVersion minimum version
         */
        CommandOption(String key, String labelKey, boolean selected, ClusterVersion minVersion) {
            this.key = key;
            this.labelKey = labelKey;
            this.selected = selected;
            this.minVersion = minVersion;
        }

        /**
         * Return whether option is supported by current connection.
         * @return true if supported
         */
        boolean isSupported() {
            // The inner class reads the panel's currentConnection, and the check compares enum
            // ordinals, so it depends on the declaration order of ClusterVersion.
            return minVersion == null || currentConnectionVersion().ordinal() >= minVersion.ordinal();
        }

        /**
         * Return current connection cluster version.
         * @return cluster version
         */
        private ClusterVersion currentConnectionVersion() {
            // Before any connection is given, the version is taken as ClusterVersion.LATEST.
            return currentConnection == null ? ClusterVersion.LATEST : currentConnection.getVersion();
        }
    }
}
