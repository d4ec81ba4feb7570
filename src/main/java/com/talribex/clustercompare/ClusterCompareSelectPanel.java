/*
 * Lets the user pick a source and a destination cluster connection and choose, per object type,
 * which objects take part in a cluster comparison. Each object type gets its own tab panel, whose
 * rows are filled lazily from the source connection the first time that tab is shown while the
 * source is connected. Changing either connection clears every tab, so rows are always refetched
 * for the current pair. The chosen connections, the per-type compare-all and dynamic-filter
 * settings, and explicit row selections can be exported to and restored from a project settings
 * object. Restoring works even for tabs not yet loaded, because their selections are held as
 * pending until the tab loads.
 */
package com.talribex.clustercompare;

import ca.odell.glazedlists.TextFilterator;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;
import com.talribex.model.AclBindingWrapper;
import com.talribex.model.Broker;
import com.talribex.model.Consumer;
import com.talribex.model.Quota;
import com.talribex.model.ServerConnection;
import com.talribex.model.ShareGroup;
import com.talribex.model.StreamsGroup;
import com.talribex.model.Topic;
import com.talribex.ui.AsyncConnectionDialog;
import com.talribex.ui.IconHelper;
import com.talribex.ui.MessageDialog;
import com.talribex.ui.common.SoloTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClusterCompareSelectPanel extends JPanel {
    private static final Logger LOG = LoggerFactory.getLogger(ClusterCompareSelectPanel.class);

    private static final String KEY_SOURCE_CONNECTION = "clusterconfig_source_connection";
    private static final String KEY_DESTINATION_CONNECTION = "clusterconfig_destination_connection";

    private final Frame parentFrame;
    private final JComboBox<ServerConnection> sourceCombo = new JComboBox<>();
    private final JComboBox<ServerConnection> destinationCombo = new JComboBox<>();
    private final JButton sourceConnectButton = new JButton(I18NHelper.getUIString("browsertree_popup_connectconnection"));
    private final JButton destinationConnectButton = new JButton(I18NHelper.getUIString("browsertree_popup_connectconnection"));
    private final JTabbedPane tabbedPane = new JTabbedPane();
    /**
     * Insertion order follows ClusterCompareObjectType.values(), which is also the tab order, so
     * project settings are written in a stable order.
     */
    private final Map<ClusterCompareObjectType, ClusterCompareObjectTablePanel> objectPanels = new LinkedHashMap<>();

    public ClusterCompareSelectPanel(Frame parentFrame) {
        this.parentFrame = parentFrame;
        init();
    }

    public ServerConnection getSourceConnection() {
        return (ServerConnection)sourceCombo.getSelectedItem();
    }

    public ServerConnection getDestinationConnection() {
        return (ServerConnection)destinationCombo.getSelectedItem();
    }

    /**
     * Lets outside code refresh the connect buttons and connection icons after a connection's
     * state changed elsewhere.
     */
    public void refreshConnectionState() {
        updateConnectButtons();
    }

    /**
     * Only the source must be connected to fill the rows of the active tab. A false result means
     * the connection dialog ended without a connection, and nothing is loaded.
     */
    public boolean ensureLoaded() throws Exception {
        if (!ensureConnected(getSourceConnection())) {
            return false;
        }

        loadActiveObjectTab();
        return true;
    }

    /**
     * The source is connected first. If that fails or ends without a connection, the destination
     * dialog is never shown.
     */
    public boolean ensureCompareConnections() throws Exception {
        if (!ensureConnected(getSourceConnection())) {
            return false;
        }

        return ensureConnected(getDestinationConnection());
    }

    /**
     * A null combo selection leaves that side's id and name unset. Each tab adds its settings, and
     * adds its explicit selections only when compare-all is off (see getSelections).
     */
    public ClusterCompareProjectSettings createProjectSettings() {
        ClusterCompareProjectSettings ret = new ClusterCompareProjectSettings();
        ServerConnection source = getSourceConnection();
        ServerConnection destination = getDestinationConnection();

        if (source != null) {
            ret.sourceConnectionId = source.getId();
            ret.sourceConnectionName = source.getName();
        }

        if (destination != null) {
            ret.destinationConnectionId = destination.getId();
            ret.destinationConnectionName = destination.getName();
        }

        for (ClusterCompareObjectTablePanel panel : objectPanels.values()) {
            ret.objectSettings.add(panel.getSettings());
            ret.objects.addAll(panel.getSelections());
        }

        return ret;
    }

    /**
     * The connections must be chosen before the panels get their settings. Choosing a combo item
     * fires its action listener, and connectionChanged clears every panel, which would also
     * discard the pending selections set just below.
     */
    public void applyProjectSettings(ClusterCompareProjectSettings settings) throws Exception {
        selectConnection(sourceCombo, findConnection(settings.sourceConnectionId, settings.sourceConnectionName));
        selectConnection(destinationCombo, findConnection(settings.destinationConnectionId, settings.destinationConnectionName));

        // Selections become pending on tabs that are not loaded yet. The active tab then applies
        // them when loadActiveObjectTab loads it.
        for (ClusterCompareObjectTablePanel panel : objectPanels.values()) {
            panel.applySettings(settings.objectSettings);
            panel.applySelections(settings.objects);
        }

        if (!ensureCompareConnections()) {
            return;
        }

        loadActiveObjectTab();
    }

    private void init() {
        setLayout(new BorderLayout(4, 4));
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        // Both combos list the same connection instances. selectConnection relies on this because
        // it matches items by identity.
        for (ServerConnection connection : Environment.getEnv().getServerConnectionSettings().getServerConnections()) {
            sourceCombo.addItem(connection);
            destinationCombo.addItem(connection);
        }

        sourceCombo.setRenderer(new ClusterCompareConnectionRenderer());
        destinationCombo.setRenderer(new ClusterCompareConnectionRenderer());

        // The selection is made before the action listeners are added, so setting the initial
        // index does not run connectionChanged. That would write user settings and clear the
        // panels during construction. The destination falls back to the second connection when
        // there are at least two, otherwise to the first.
        selectSavedOrFirstConnected(sourceCombo, KEY_SOURCE_CONNECTION, 0);
        selectSavedOrFirstConnected(destinationCombo, KEY_DESTINATION_CONNECTION, sourceCombo.getItemCount() > 1 ? 1 : 0);

        sourceCombo.addActionListener(event -> connectionChanged(KEY_SOURCE_CONNECTION, sourceCombo));
        destinationCombo.addActionListener(event -> connectionChanged(KEY_DESTINATION_CONNECTION, destinationCombo));
        sourceConnectButton.addActionListener(event -> connectSelected(getSourceConnection()));
        destinationConnectButton.addActionListener(event -> connectSelected(getDestinationConnection()));

        JPanel connectionPanel = new JPanel(new GridLayout(1, 2, 4, 0));
        connectionPanel.add(createConnectionPanel(I18NHelper.getUIString("commonui_source"), sourceCombo, sourceConnectButton));
        connectionPanel.add(createConnectionPanel(I18NHelper.getUIString("importdialog_title_destination"), destinationCombo, destinationConnectButton));

        for (ClusterCompareObjectType type : ClusterCompareObjectType.values()) {
            ClusterCompareObjectTablePanel panel = new ClusterCompareObjectTablePanel(type);
            objectPanels.put(type, panel);
            tabbedPane.add(type.getTabTitle(), panel);
        }

        // Switching tabs loads the newly shown tab if the source is connected. Tabs already loaded
        // are not refetched.
        tabbedPane.addChangeListener(event -> loadObjectsIfReady());

        JPanel objectPanel = new JPanel(new BorderLayout(2, 2));
        objectPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("clusterconfig_select_objects")));
        objectPanel.add(tabbedPane, BorderLayout.CENTER);

        add(connectionPanel, BorderLayout.NORTH);
        add(objectPanel, BorderLayout.CENTER);
        updateConnectButtons();
        // Queued on the event thread, so the first automatic load, and any error dialog it shows,
        // happens only after construction has finished.
        SwingUtilities.invokeLater(this::loadObjectsIfReady);
    }

    /**
     * The combo takes all extra width (weightx 1) and the connect button keeps its preferred size
     * at the right.
     */
    private JPanel createConnectionPanel(String title, JComboBox<ServerConnection> combo, JButton connectButton) {
        JPanel ret = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        ret.setBorder(BorderFactory.createTitledBorder(title));
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(4, 4, 4, 4);
        ret.add(combo, c);
        c.gridx = 1;
        c.weightx = 0;
        ret.add(connectButton, c);
        return ret;
    }

    /**
     * The connection id is stored as a string under the side's key, and
     * selectSavedOrFirstConnected reads it back on the next start. Every panel is cleared because
     * its rows and pending selections belonged to the previous connection. Clearing also resets
     * isLoaded, so the following load fetches again.
     */
    private void connectionChanged(String key, JComboBox<ServerConnection> combo) {
        ServerConnection connection = (ServerConnection)combo.getSelectedItem();

        if (connection != null) {
            Environment.getEnv().getUserSettings().setString(key, String.valueOf(connection.getId()));
        }

        for (ClusterCompareObjectTablePanel panel : objectPanels.values()) {
            panel.clear();
        }

        updateConnectButtons();
        loadObjectsIfReady();
    }

    /**
     * A connect button is shown only for a selected connection that is not connected. The repaints
     * let the renderer redraw the connected or disconnected icons.
     */
    private void updateConnectButtons() {
        ServerConnection source = getSourceConnection();
        ServerConnection destination = getDestinationConnection();
        sourceConnectButton.setVisible(source != null && !source.isConnected());
        destinationConnectButton.setVisible(destination != null && !destination.isConnected());
        sourceCombo.repaint();
        destinationCombo.repaint();
    }

    /**
     * Errors are logged and shown in a dialog instead of being thrown, since this runs from a
     * button listener. The finally block restores the cursor and the button state whether
     * connecting succeeded, returned false or failed.
     */
    private void connectSelected(ServerConnection connection) {
        Cursor oldCursor = getCursor();

        try {
            if (!ensureConnected(connection)) {
                return;
            }

            loadObjectsIfReady();
        }
        catch (Exception ex) {
            LOG.error("Error connecting cluster for cluster compare", ex);
            MessageDialog.showExceptionDialog(this, ex, "commonui_error");
        }
        finally {
            setCursor(oldCursor);
            updateConnectButtons();
        }
    }

    /**
     * A null connection is reported as a localized exception, not as false. An exception captured
     * by the dialog is rethrown to the caller. The result is true when the dialog reports a
     * connection or the connection now says it is connected. Callers treat false as a quiet stop.
     */
    private boolean ensureConnected(ServerConnection connection) throws Exception {
        if (connection == null) {
            throw I18NHelper.createException("clusterconfig_no_cluster_selected");
        }

        if (connection.isConnected()) {
            return true;
        }

        AsyncConnectionDialog dialog = new AsyncConnectionDialog(parentFrame, connection);
        dialog.show(connection);

        if (dialog.getException() != null) {
            throw dialog.getException();
        }

        updateConnectButtons();
        return dialog.connected() || connection.isConnected();
    }

    /**
     * A missing panel or an already loaded one returns at once, so repeated tab changes do not
     * refetch. The wait cursor is restored in finally even when loading throws.
     */
    private void loadActiveObjectTab() throws Exception {
        ServerConnection source = getSourceConnection();
        ServerConnection destination = getDestinationConnection();
        ClusterCompareObjectTablePanel panel = getActiveObjectPanel();
        Cursor oldCursor = getCursor();

        if ((panel == null) || panel.isLoaded()) {
            return;
        }

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            panel.load(source, destination);
        }
        finally {
            setCursor(oldCursor);
        }
    }

    /**
     * Does nothing unless the source is connected, so automatic triggers such as tab changes never
     * open a connection dialog. Load failures are shown to the user instead of being thrown.
     */
    private void loadObjectsIfReady() {
        ServerConnection source = getSourceConnection();

        if ((source == null) || !source.isConnected()) {
            return;
        }

        try {
            loadActiveObjectTab();
        }
        catch (Exception ex) {
            LOG.error("Error loading cluster compare objects", ex);
            MessageDialog.showExceptionDialog(this, ex, "commonui_error");
        }
    }

    private ClusterCompareObjectTablePanel getActiveObjectPanel() {
        Component component = tabbedPane.getSelectedComponent();

        if (component instanceof ClusterCompareObjectTablePanel) {
            return (ClusterCompareObjectTablePanel)component;
        }

        return null;
    }

    /**
     * Gathers the keys shown as rows for one type. The LinkedHashSet keeps the order in which the
     * connection returns them and drops duplicate keys. Brokers are keyed by their id as text,
     * ACLs and quotas by the snapshot builder's key functions. The quorum is a single fixed,
     * localized row. A type not handled here yields an empty set.
     */
    private Set<String> objectNames(ServerConnection connection, ClusterCompareObjectType type) throws Exception {
        Set<String> ret = new LinkedHashSet<>();

        if (type == ClusterCompareObjectType.TOPIC) {
            for (Topic topic : connection.getTopics(true)) {
                ret.add(topic.getName());
            }
        }
        else if (type == ClusterCompareObjectType.CONSUMER) {
            for (Consumer consumer : connection.getConsumers(true)) {
                ret.add(consumer.getName());
            }
        }
        else if (type == ClusterCompareObjectType.SHARE_GROUP) {
            for (ShareGroup group : connection.getShareGroups(true)) {
                ret.add(group.getName());
            }
        }
        else if (type == ClusterCompareObjectType.STREAMS_GROUP) {
            for (StreamsGroup group : connection.getStreamsGroups(true)) {
                ret.add(group.getName());
            }
        }
        else if (type == ClusterCompareObjectType.BROKER) {
            for (Broker broker : connection.getBrokers(true)) {
                ret.add(String.valueOf(broker.getId()));
            }
        }
        else if (type == ClusterCompareObjectType.ACL) {
            for (AclBindingWrapper acl : connection.getACLs(true)) {
                ret.add(ClusterCompareSnapshotBuilder.aclKey(acl));
            }
        }
        else if (type == ClusterCompareObjectType.QUOTA) {
            for (Quota quota : connection.getQuotas(true)) {
                ret.add(ClusterCompareSnapshotBuilder.quotaKey(quota));
            }
        }
        else if (type == ClusterCompareObjectType.QUORUM) {
            ret.add(I18NHelper.getUIString("clusterconfig_quorum_object_name"));
        }

        return ret;
    }

    /**
     * If the saved id matches no item, the fallback index is used. For example, with three
     * connections and a saved id found at none of them, the destination combo selects index 1.
     * When the combo has no more items than the fallback index, for instance an empty list,
     * nothing is selected.
     */
    private void selectSavedOrFirstConnected(JComboBox<ServerConnection> combo, String key, int fallbackIndex) {
        String savedConnectionId = Environment.getEnv().getUserSettings().getString(key);

        if (!StringUtils.allWhitespace(savedConnectionId)) {
            for (int i = 0; i < combo.getItemCount(); i++) {
                ServerConnection connection = combo.getItemAt(i);

                if (savedConnectionId.equals(String.valueOf(connection.getId()))) {
                    combo.setSelectedIndex(i);
                    return;
                }
            }
        }

        if (combo.getItemCount() > fallbackIndex) {
            combo.setSelectedIndex(fallbackIndex);
        }
    }

    /**
     * The id is looked up first. Only when it matches no connection is a non-blank stored name
     * tried as a second lookup.
     */
    private ServerConnection findConnection(Long id, String name) {
        ServerConnection ret = Environment.getEnv().getServerConnectionSettings().findConnection(id);

        if ((ret == null) && !StringUtils.allWhitespace(name)) {
            ret = Environment.getEnv().getServerConnectionSettings().findConnection(name);
        }

        return ret;
    }

    /**
     * Items are matched by reference, so the connection must be the same instance that is in the
     * combo. If no item matches, the current selection stays unchanged.
     */
    private void selectConnection(JComboBox<ServerConnection> combo, ServerConnection connection) {
        if (connection == null) {
            return;
        }

        for (int i = 0; i < combo.getItemCount(); i++) {
            if (combo.getItemAt(i) == connection) {
                combo.setSelectedIndex(i);
                return;
            }
        }
    }

    /**
     * Calls the superclass first so selection colors and borders still apply, then replaces the
     * text with the connection name and picks the icon from the live connected state.
     */
    private static class ClusterCompareConnectionRenderer extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            Component ret = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            if (value instanceof ServerConnection) {
                ServerConnection connection = (ServerConnection)value;
                setText(connection.getName());
                setIcon(connection.isConnected() ? IconHelper.getServerConnected() : IconHelper.getServerDisconnected());
            }

            return ret;
        }
    }

    /**
     * One tab's table of comparable objects of one type. It also holds the tab's compare-all flag,
     * dynamic filter expression and pending selections, which outlive a load.
     */
    private class ClusterCompareObjectTablePanel extends JPanel {
        private final ClusterCompareObjectType type;
        private final ClusterCompareSelectionTableFormat format;
        private final SoloTable<ClusterCompareSelectionRow> table;
        private final JCheckBox compareAllCheck = new JCheckBox(I18NHelper.getUIString("clusterconfig_compare_all"), true);
        private final JButton deselectButton = new JButton(I18NHelper.getUIString("scriptgenerator_deselect_all"));
        private final JButton selectButton = new JButton(I18NHelper.getUIString("scriptgenerator_select_all"));
        private final JButton dynamicFilterButton = new JButton(I18NHelper.getUIString("clusterconfig_dynamic_filter_button"));
        private String dynamicFilterExpression = "";
        /**
         * Selections waiting for the rows to load. They are also what getSelections reports before
         * the tab has loaded, so saving a project does not lose selections for tabs never opened.
         */
        private List<ClusterCompareObjectSelection> pendingSelections = new ArrayList<>();
        /**
         * Set by load and reset by clear. It decides whether selections and filters act on rows or
         * are only stored.
         */
        private boolean loaded;

        ClusterCompareObjectTablePanel(ClusterCompareObjectType type) {
            this.type = type;
            // The format gets a supplier instead of a fixed value, so it always sees the
            // checkbox's current state. The supplier is true while compare-all is off. Broker rows
            // title their key column as an id, every other type as a name.
            this.format = new ClusterCompareSelectionTableFormat(
                    type,
                    type == ClusterCompareObjectType.BROKER ? "clusterconfig_column_id" : "commonui_name",
                    () -> !compareAllCheck.isSelected());
            setLayout(new BorderLayout(2, 2));
            table = new SoloTable<>(format, SwingConstants.LEFT, true, getFilterator(), getComparator());
            table.setBooleanRenderer(format.getCompareColumn());
            JTextField filter = table.getFilterEditControl();
            Dimension size = filter.getPreferredSize();
            // Only the width is fixed at 170, and the editor keeps its own preferred height.
            filter.setPreferredSize(new Dimension(170, (int)size.getHeight()));
            JPanel filterPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 2));
            filterPanel.add(new JLabel(I18NHelper.getUIString("clusterconfig_filter_label")));
            filterPanel.add(filter);
            add(filterPanel, BorderLayout.NORTH);
            add(new JScrollPane(table), BorderLayout.CENTER);
            add(createObjectButtonPanel(), BorderLayout.SOUTH);
        }

        /**
         * Pending selections are dropped as well, because they referred to the old connection's
         * objects.
         */
        void clear() {
            table.clear();
            pendingSelections.clear();
            loaded = false;
            updateSelectionButtons();
        }

        /**
         * Rows come from the source connection only. Each row starts with the checkbox's current
         * compare-all state, and pending selections or the dynamic filter then set the included
         * flags.
         */
        void load(ServerConnection source, ServerConnection destination) throws Exception {
            Set<String> sourceNames = ClusterCompareSelectPanel.this.objectNames(source, type);
            Set<String> allNames = new LinkedHashSet<>();
            allNames.addAll(sourceNames);
            table.clear();

            for (String name : allNames) {
                table.addObject(new ClusterCompareSelectionRow(type, name, true, false, compareAllCheck.isSelected()));
            }

            loaded = true;
            // With "compare all" on, applySelections applies the dynamic filter as well.
            applySelections(pendingSelections);
            updateSelectionButtons();
        }

        boolean isLoaded() {
            return loaded;
        }

        /**
         * Backs the select-all and deselect-all buttons. Those buttons are enabled only while
         * compare-all is off.
         */
        void setRowsIncluded(boolean included) {
            for (ClusterCompareSelectionRow row : table.getList()) {
                row.setIncluded(included);
            }

            table.reloadData();
            updateSelectionButtons();
        }

        /**
         * Turning compare-all on recomputes inclusion from the dynamic filter, or includes every
         * row if there is none. Turning it off keeps each row's current flag and only redraws, so
         * the user starts editing from what the filter chose.
         */
        void compareAllChanged() {
            if (compareAllCheck.isSelected()) {
                if (!StringUtils.allWhitespace(dynamicFilterExpression)) {
                    applyDynamicFilter(Pattern.compile(dynamicFilterExpression));
                }
                else {
                    setRowsIncluded(true);
                }
            }
            else {
                table.reloadData();
                updateSelectionButtons();
            }
        }

        /**
         * Uses find(), so a match anywhere in the name counts. For example, the pattern orders
         * includes both orders-v2 and old-orders, and only ^orders$ selects an exact name.
         */
        void applyDynamicFilter(Pattern pattern) {
            for (ClusterCompareSelectionRow row : table.getList()) {
                row.setIncluded(pattern.matcher(row.getName()).find());
            }

            table.reloadData();
            updateSelectionButtons();
        }

        ClusterCompareObjectSettings getSettings() {
            return new ClusterCompareObjectSettings(
                    type,
                    compareAllCheck.isSelected(),
                    dynamicFilterExpression);
        }

        /**
         * The first setting whose type equals this panel's type wins. When none matches, or the
         * list is null, the panel goes back to compare-all on with no filter. A null expression is
         * stored as an empty string so later blank checks work.
         */
        void applySettings(List<ClusterCompareObjectSettings> settings) {
            if (settings != null) {
                for (ClusterCompareObjectSettings setting : settings) {
                    if ((setting != null) && (setting.type == type)) {
                        compareAllCheck.setSelected(setting.compareAll);
                        dynamicFilterExpression = (setting.dynamicFilterExpression == null) ? "" : setting.dynamicFilterExpression;
                        updateSelectionButtons();
                        return;
                    }
                }
            }

            compareAllCheck.setSelected(true);
            dynamicFilterExpression = "";
            updateSelectionButtons();
        }

        /**
         * A null list keeps whatever was pending before. Otherwise a copy is kept as pending, so
         * load can apply it later. Once loaded, compare-all mode ignores the list and includes
         * rows by the dynamic filter, or includes every row when the filter is blank.
         */
        void applySelections(List<ClusterCompareObjectSelection> selections) {
            if (selections == null) {
                return;
            }

            pendingSelections = new ArrayList<>(selections);

            if (!loaded) {
                return;
            }

            if (compareAllCheck.isSelected()) {
                for (ClusterCompareSelectionRow row : table.getList()) {
                    row.setIncluded(StringUtils.allWhitespace(dynamicFilterExpression) || Pattern.compile(dynamicFilterExpression).matcher(row.getName()).find());
                }

                table.reloadData();
                updateSelectionButtons();
                return;
            }

            // Only entries of this panel's type count. A later entry with the same name replaces
            // an earlier one.
            Map<String, Boolean> includedByName = new LinkedHashMap<>();

            for (ClusterCompareObjectSelection selection : selections) {
                if (selection.type == type) {
                    includedByName.put(selection.name, selection.included);
                }
            }

            // Rows with no saved entry are excluded. For example, saved (a, true) and (b, false)
            // against rows a, b and c include only a.
            for (ClusterCompareSelectionRow row : table.getList()) {
                row.setIncluded(false);

                if (includedByName.containsKey(row.getName())) {
                    row.setIncluded(includedByName.get(row.getName()));
                }
            }

            table.reloadData();
            updateSelectionButtons();
        }

        /**
         * Compare-all yields an empty list, since the settings' compare-all flag already describes
         * the choice. Once loaded, every row is returned with its flag, excluded rows included, so
         * restoring can tell excluded objects from new ones.
         */
        List<ClusterCompareObjectSelection> getSelections() {
            List<ClusterCompareObjectSelection> ret = new ArrayList<>();

            if (compareAllCheck.isSelected()) {
                return ret;
            }

            if (!loaded) {
                for (ClusterCompareObjectSelection selection : pendingSelections) {
                    if (selection.type == type) {
                        ret.add(selection);
                    }
                }

                return ret;
            }

            for (ClusterCompareSelectionRow row : table.getList()) {
                ret.add(new ClusterCompareObjectSelection(type, row.getName(), row.isIncluded()));
            }

            return ret;
        }

        private JPanel createObjectButtonPanel() {
            JPanel ret = new JPanel(new BorderLayout());
            JPanel left = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 4));
            JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 4));

            compareAllCheck.addActionListener(event -> compareAllChanged());
            deselectButton.addActionListener(event -> setRowsIncluded(false));
            selectButton.addActionListener(event -> setRowsIncluded(true));
            dynamicFilterButton.addActionListener(event -> showDynamicFilterDialog());

            left.add(compareAllCheck);
            right.add(deselectButton);
            right.add(selectButton);
            right.add(dynamicFilterButton);
            ret.add(left, BorderLayout.WEST);
            ret.add(right, BorderLayout.EAST);
            // Sets the initial button state. Compare-all starts checked, so select and deselect
            // start disabled and the dynamic filter button starts enabled.
            updateSelectionButtons();
            return ret;
        }

        /**
         * isAccepted is read only after setVisible returns. Any failure, such as an expression
         * that does not compile, is logged and shown instead of being thrown.
         */
        private void showDynamicFilterDialog() {
            try {
                ClusterCompareDynamicFilterDialog dialog = new ClusterCompareDynamicFilterDialog(parentFrame, dynamicFilterExpression);
                dialog.setVisible(true);

                if (dialog.isAccepted()) {
                    dynamicFilterExpression = dialog.getExpression();
                    applyDynamicFilter();
                }
            }
            catch (Exception ex) {
                LOG.error("Error applying cluster compare dynamic filter", ex);
                MessageDialog.showExceptionDialog(this, ex, "commonui_error");
            }
        }

        /**
         * The pattern is compiled even when the tab has not loaded, so an invalid expression is
         * reported right away. An unloaded tab gets the filter later, when load calls
         * applySelections in compare-all mode.
         */
        private void applyDynamicFilter() {
            Pattern pattern = Pattern.compile(dynamicFilterExpression);

            if (loaded) {
                applyDynamicFilter(pattern);
            }

            updateSelectionButtons();
        }

        /**
         * The two groups are mutually exclusive. Manual selection works only with compare-all off,
         * and the dynamic filter only with compare-all on.
         */
        private void updateSelectionButtons() {
            boolean enabled = !compareAllCheck.isSelected();
            selectButton.setEnabled(enabled);
            deselectButton.setEnabled(enabled);
            dynamicFilterButton.setEnabled(compareAllCheck.isSelected());
        }

        private TextFilterator<ClusterCompareSelectionRow> getFilterator() {
            // Each row adds its own searchable strings to the list, and the table's text filter
            // matches against them.
            return (baseList, row) -> row.addFilterStrings(baseList);
        }

        /**
         * The sort order depends on the type. Brokers sort by numeric id, ACLs and quotas field by
         * field, and every other type by name ignoring case.
         */
        private Comparator<ClusterCompareSelectionRow> getComparator() {
            if (type == ClusterCompareObjectType.BROKER) {
                return (row1, row2) -> compareBrokerIds(row1.getName(), row2.getName());
            }

            if (type == ClusterCompareObjectType.ACL) {
                return this::compareAcls;
            }

            if (type == ClusterCompareObjectType.QUOTA) {
                return this::compareQuotas;
            }

            return (row1, row2) -> row1.getName().compareToIgnoreCase(row2.getName());
        }

        /**
         * Compares case-insensitively in this order: resource type, resource name, principal,
         * host, operation, permission type and pattern type. Each later field only breaks ties of
         * the earlier ones.
         */
        private int compareAcls(ClusterCompareSelectionRow row1, ClusterCompareSelectionRow row2) {
            int ret = row1.getAclResourceType().compareToIgnoreCase(row2.getAclResourceType());

            if (ret != 0) {
                return ret;
            }

            ret = row1.getAclResourceName().compareToIgnoreCase(row2.getAclResourceName());

            if (ret != 0) {
                return ret;
            }

            ret = row1.getAclPrincipal().compareToIgnoreCase(row2.getAclPrincipal());

            if (ret != 0) {
                return ret;
            }

            ret = row1.getAclHost().compareToIgnoreCase(row2.getAclHost());

            if (ret != 0) {
                return ret;
            }

            ret = row1.getAclOperation().compareToIgnoreCase(row2.getAclOperation());

            if (ret != 0) {
                return ret;
            }

            ret = row1.getAclPermissionType().compareToIgnoreCase(row2.getAclPermissionType());

            if (ret != 0) {
                return ret;
            }

            return row1.getAclPatternType().compareToIgnoreCase(row2.getAclPatternType());
        }

        /**
         * Orders by user, then client id, then IP, each ignoring case.
         */
        private int compareQuotas(ClusterCompareSelectionRow row1, ClusterCompareSelectionRow row2) {
            int ret = row1.getQuotaUser().compareToIgnoreCase(row2.getQuotaUser());

            if (ret != 0) {
                return ret;
            }

            ret = row1.getQuotaClientId().compareToIgnoreCase(row2.getQuotaClientId());

            if (ret != 0) {
                return ret;
            }

            return row1.getQuotaIp().compareToIgnoreCase(row2.getQuotaIp());
        }

        /**
         * Numeric comparison keeps broker ids in number order. For example, 9 sorts before 10,
         * whereas plain text order would put 10 first.
         */
        private int compareBrokerIds(String value1, String value2) {
            try {
                return Long.valueOf(value1).compareTo(Long.valueOf(value2));
            }
            catch (NumberFormatException ex) {
                // non-numeric ids fall back to a plain text comparison
                return value1.compareToIgnoreCase(value2);
            }
        }
    }
}
