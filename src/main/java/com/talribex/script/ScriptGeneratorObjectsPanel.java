/*
 * Builds a Swing panel where the user picks a server connection from a combo box and ticks objects
 * to script in one table tab per object kind: the cluster itself, topics, consumer, share and
 * streams groups, brokers, ACLs and quotas. Each tab fills its table lazily, on a SwingWorker
 * except for the cluster tab, when it becomes visible or when settings are applied. A per-tab
 * generation counter drops results that arrive after the tab was cleared. Objects from saved
 * project settings or an incoming context wait in each tab until a load finishes, then tick
 * matching rows. A shared flag stops combo and tab events from starting loads or wiping those
 * objects while settings are being applied.
 */
package com.talribex.script;

import ca.odell.glazedlists.TextFilterator;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;
import com.talribex.enums.ClusterVersion;
import com.talribex.model.AclBindingWrapper;
import com.talribex.model.Broker;
import com.talribex.model.Consumer;
import com.talribex.model.Partition;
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
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The outer panel owns the connection combo and the tab list, while each ObjectTablePanel owns its
 * own rows, load state and pending project objects.
 */
class ScriptGeneratorObjectsPanel extends JPanel {
   private static final Logger LOG = LoggerFactory.getLogger(ScriptGeneratorObjectsPanel.class);
   /**
    * User-settings key holding the selected connection id as a string; it is written on every
    * combo change and read once when the panel is built.
    */
   private static final String KEY_SELECTED_CONNECTION = "scriptgenerator_selected_connection";

   private final Frame parentFrame;
   /**
    * Holds every tab in a fixed order, including tabs hidden because the selected cluster version
    * is too old, so their state survives being removed from the tabbed pane.
    */
   private final List<ObjectTablePanel> objectTabs = new ArrayList<ScriptGeneratorObjectsPanel.ObjectTablePanel>();
   private final JComboBox<ServerConnection> clusterCombo = new JComboBox<ServerConnection>();
   private final JButton connectButton = new JButton(I18NHelper.getUIString("browsertree_popup_connectconnection"));
   private final JTabbedPane objectTabbedPane = new JTabbedPane();
   /**
    * The card layout switches between the tabbed pane ("objects") and a centred not-connected
    * label ("notConnected"); updateConnectionState picks the card.
    */
   private final CardLayout objectsCard = new CardLayout();
   private final JPanel objectsCardPanel = new JPanel(objectsCard);
   /**
    * Set only for the duration of applyProjectSettings and applyContext; clusterChanged and the
    * tab change listener check it so that selecting the connection or a tab during an apply
    * neither starts loads nor clears the pending project objects.
    */
   private boolean applyingProjectSettings;
   /**
    * Connection named by the last applied context and only assigned there; when clusterChanged
    * later sees this same instance selected, for example after the user connects it, tabs keep
    * their pending context objects instead of dropping them.
    */
   private ServerConnection pendingSelectionConnection;

   ScriptGeneratorObjectsPanel(Frame parentFrame) {
      this.parentFrame = parentFrame;
      init();
   }

   /**
    * Order matters here: the combo is filled and its initial selection chosen before the action
    * listener is attached, so building the panel does not fire clusterChanged early; the real
    * first clusterChanged is queued at the end.
    */
   private void init() {
      setLayout(new BorderLayout(4, 4));
      setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

      JPanel generalPanel = new JPanel(new GridBagLayout());
      generalPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_general")));
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.gridx = 0;
      constraints.gridy = 0;
      constraints.weightx = 0.5;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.anchor = GridBagConstraints.WEST;
      constraints.insets = new Insets(0, 2, 0, 4);
      generalPanel.add(new JLabel(I18NHelper.getUIString("scriptgenerator_cluster")), constraints);
      for (ServerConnection connection : Environment.getEnv().getServerConnectionSettings().getServerConnections()) {
         clusterCombo.addItem(connection);
      }
      // Runs before the listeners below exist, so the selection it makes triggers no save or load.
      selectSavedOrFirstConnectedCluster();
      clusterCombo.setRenderer(new ClusterComboRenderer());
      clusterCombo.addActionListener(e -> clusterChanged());
      connectButton.addActionListener(e -> connectSelectedCluster());
      JPanel clusterControlPanel = new JPanel(new BorderLayout(4, 0));
      clusterControlPanel.add(clusterCombo, java.awt.BorderLayout.CENTER);
      clusterControlPanel.add(connectButton, java.awt.BorderLayout.EAST);
      constraints = new GridBagConstraints();
      constraints.gridx = 1;
      constraints.gridy = 0;
      constraints.weightx = 0.5;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.insets = new Insets(0, 4, 0, 2);
      generalPanel.add(clusterControlPanel, constraints);

      // Tabs without a version argument are shown for every cluster; the three group tabs reuse
      // the consumer format because their rows carry the same name, state, member count and topic
      // values.
      objectTabs.add(new ObjectTablePanel(ScriptGeneratorObjectType.CLUSTER, I18NHelper.getUIString("scriptgenerator_cluster"), createClusterFormat()));
      objectTabs.add(new ObjectTablePanel(ScriptGeneratorObjectType.TOPIC, I18NHelper.getUIString("commonui_topics"), createTopicFormat()));
      objectTabs.add(new ObjectTablePanel(ScriptGeneratorObjectType.CONSUMER, I18NHelper.getUIString("scriptgenerator_tab_consumers"), createConsumerFormat()));
      // Share groups need version 4.0.0, streams groups 4.1.0 and quotas 2.6.0; isSupported
      // compares these against the selected connection's version.
      objectTabs.add(new ObjectTablePanel(ScriptGeneratorObjectType.SHARE_GROUP, I18NHelper.getUIString("commonui_share_groups"), createConsumerFormat(), ClusterVersion.VERSION_4_0_0));
      objectTabs.add(new ObjectTablePanel(ScriptGeneratorObjectType.STREAMS_GROUP, I18NHelper.getUIString("commonui_streams_groups"), createConsumerFormat(), ClusterVersion.VERSION_4_1_0));
      objectTabs.add(new ObjectTablePanel(ScriptGeneratorObjectType.BROKER, I18NHelper.getUIString("commonui_brokers"), createBrokerFormat()));
      objectTabs.add(new ObjectTablePanel(ScriptGeneratorObjectType.ACL, I18NHelper.getUIString("scriptgenerator_command_list_acls"), createAclFormat()));
      objectTabs.add(new ObjectTablePanel(ScriptGeneratorObjectType.QUOTA, I18NHelper.getUIString("commonui_quotas"), createQuotaFormat(), ClusterVersion.VERSION_2_6_0));
      // Fills the tabbed pane for the initial selection before the change listener is added.
      updateVisibleObjectTabs();
      // A user tab switch loads that tab only if it is not loaded yet (force false); during an
      // apply the caller decides what to load.
      objectTabbedPane.addChangeListener(e -> {
         if (!applyingProjectSettings) {
            loadActiveObjectTab(false);
         }
      });
      objectsCardPanel.add(objectTabbedPane, "objects");
      objectsCardPanel.add(new JLabel(I18NHelper.getUIString("commonui_not_connected"), SwingConstants.CENTER), "notConnected");

      JPanel objectPanel = new JPanel(new BorderLayout());
      objectPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("scriptgenerator_title_objects")));
      objectPanel.add(objectsCardPanel, BorderLayout.CENTER);

      add(generalPanel, BorderLayout.NORTH);
      add(objectPanel, BorderLayout.CENTER);
      // Deferred to the event queue so the first save, state update and load happen after
      // construction has finished.
      SwingUtilities.invokeLater(() -> clusterChanged());
   }

   /**
    * Header order matches the values passed to the cluster row in load: name, version, bootstrap
    * servers, then the script tick column.
    */
   private ScriptGeneratorObjectTableFormat createClusterFormat() {
      return new ScriptGeneratorObjectTableFormat(
            I18NHelper.getUIString("commonui_connection"),
            I18NHelper.getUIString("addserverconnectiondialog_version_combo_field"),
            I18NHelper.getUIString("commonui_bootstrap_servers"),
            I18NHelper.getUIString("scriptgenerator_script_file"));
   }

   private ScriptGeneratorObjectTableFormat createTopicFormat() {
      return new ScriptGeneratorObjectTableFormat(
            I18NHelper.getUIString("commonui_topic"),
            I18NHelper.getUIString("scriptgenerator_script_file"));
   }

   /**
    * Shared by consumer, share group and streams group tabs; loadRows passes name, state, member
    * count and topic CSV in this order for all three.
    */
   private ScriptGeneratorObjectTableFormat createConsumerFormat() {
      return new ScriptGeneratorObjectTableFormat(
            I18NHelper.getUIString("commonui_consumer"),
            I18NHelper.getUIString("commonui_state"),
            I18NHelper.getUIString("commonui_members"),
            I18NHelper.getUIString("commonui_topic"),
            I18NHelper.getUIString("scriptgenerator_script_file"));
   }

   /**
    * The fifth header, controller, is column index 4, which the tab constructor gives a boolean
    * renderer for broker tables only.
    */
   private ScriptGeneratorObjectTableFormat createBrokerFormat() {
      return new ScriptGeneratorObjectTableFormat(
            I18NHelper.getUIString("commonui_broker"),
            I18NHelper.getUIString("addserverconnectiondialog_host_field"),
            I18NHelper.getUIString("addserverconnectiondialog_port_field"),
            I18NHelper.getUIString("commonui_rack"),
            I18NHelper.getUIString("commonui_controller"),
            I18NHelper.getUIString("scriptgenerator_script_file"));
   }

   /**
    * Seven ACL attributes in the same order loadRows passes them, followed by the script column.
    */
   private ScriptGeneratorObjectTableFormat createAclFormat() {
      return new ScriptGeneratorObjectTableFormat(
            I18NHelper.getUIString("scriptgenerator_resource"),
            I18NHelper.getUIString("commonui_resource_type"),
            I18NHelper.getUIString("commonui_principal"),
            I18NHelper.getUIString("addserverconnectiondialog_host_field"),
            I18NHelper.getUIString("commonui_operation"),
            I18NHelper.getUIString("scriptgenerator_permission"),
            I18NHelper.getUIString("scriptgenerator_pattern"),
            I18NHelper.getUIString("scriptgenerator_script_file"));
   }

   /**
    * The first column is the composed entity label from quotaName, followed by client id, IP and
    * the five rate limits.
    */
   private ScriptGeneratorObjectTableFormat createQuotaFormat() {
      return new ScriptGeneratorObjectTableFormat(
            I18NHelper.getUIString("addquotadialog_entity"),
            I18NHelper.getUIString("commonui_client_id"),
            I18NHelper.getUIString("commonui_ip"),
            I18NHelper.getUIString("commonui_producer_byte_rate"),
            I18NHelper.getUIString("commonui_consumer_byte_rate"),
            I18NHelper.getUIString("commonui_request_percentage"),
            I18NHelper.getUIString("commonui_controller_mutation_rate"),
            I18NHelper.getUIString("commonui_connection_creation_rate"),
            I18NHelper.getUIString("scriptgenerator_script_file"));
   }

   /**
    * Returns null when no server connections are configured, so callers check for null.
    */
   ServerConnection getSelectedConnection() {
      return (ServerConnection)clusterCombo.getSelectedItem();
   }

   /**
    * Only tabs supported by the selected cluster contribute, so objects held by a hidden tab are
    * left out; results follow the fixed tab order.
    */
   List<ScriptGeneratorObject> getSelectedObjects() {
      List<ScriptGeneratorObject> ret = new ArrayList<ScriptGeneratorObject>();

      for (ObjectTablePanel tab : objectTabs) {
         if (tab.isSupported(getSelectedConnection())) {
            ret.addAll(tab.getSelectedObjects());
         }
      }
      return ret;
   }

   /**
    * Stores both id and name of the connection so that findConnection can fall back to the name
    * when the id no longer exists.
    */
   ScriptGeneratorProjectSettings createProjectSettings() {
      ScriptGeneratorProjectSettings ret = new ScriptGeneratorProjectSettings();
      ServerConnection connection = getSelectedConnection();

      if (connection != null) {
         ret.serverConnectionId = connection.getId();
         ret.serverConnectionName = connection.getName();
      }
      for (ScriptGeneratorObject object : getSelectedObjects()) {
         ret.objects.add(new ScriptGeneratorProjectSettings.ProjectObject(object));
      }
      return ret;
   }

   /**
    * Throws when neither the saved id nor the name resolves to a connection, and may throw from
    * connect, which here runs synchronously. Every tab first gets its saved objects (an empty list
    * for types the settings lack), then the connection is selected; the combo event that follows
    * sees the flag and keeps those objects. The active tab is force-loaded, then every other
    * supported tab that has saved objects, so ticks are restored even in tabs the user has not
    * opened.
    */
   void applyProjectSettings(ScriptGeneratorProjectSettings settings) throws Exception {
      ServerConnection connection = findConnection(settings.serverConnectionId, settings.serverConnectionName);

      if (connection == null) {
         throw new Exception(I18NHelper.getUIString("generatedatadialog_missing_server_connection", settings.serverConnectionName));
      }

      Map<ScriptGeneratorObjectType, List<ScriptGeneratorObject>> selectedObjects =
            groupProjectObjects(settings.objects);

      applyingProjectSettings = true;
      try {
         for (ObjectTablePanel tab : objectTabs) {
            tab.clear(false);
            // Types absent from the map yield null here, which setProjectObjects turns into an
            // empty but explicit list.
            tab.setProjectObjects(selectedObjects.get(tab.type));
         }
         selectConnection(connection);
         if (!connection.isConnected()) {
            connection.connect();
         }
         updateConnectionState();
         loadActiveObjectTab(true);
         for (ObjectTablePanel tab : objectTabs) {
            // The active tab was just started, so a second load call for it returns at once while
            // its worker is still running.
            if (selectedObjects.containsKey(tab.type) && tab.isSupported(connection)) {
               tab.load(connection, true);
            }
         }
      }
      finally {
         applyingProjectSettings = false;
      }
   }

   /**
    * Unlike applyProjectSettings, this does not connect; if the connection is offline the objects
    * stay pending and are applied when the user connects, because pendingSelectionConnection makes
    * clusterChanged keep them.
    */
   void applyContext(ScriptGeneratorContext context) {
      if ((context == null) || (context.getConnection() == null)) {
         return;
      }

      Map<ScriptGeneratorObjectType, List<ScriptGeneratorObject>> selectedObjects =
            groupContextObjects(context.getObjects());
      ServerConnection connection = context.getConnection();

      applyingProjectSettings = true;
      pendingSelectionConnection = connection;
      try {
         for (ObjectTablePanel tab : objectTabs) {
            tab.clear(false);
            tab.setProjectObjects(selectedObjects.get(tab.type));
         }
         selectConnection(connection);
         updateConnectionState();
         // Switching tabs fires the change listener, but the flag suppresses its load; the forced
         // load below covers the chosen tab.
         selectObjectTab(context.getActiveType());
         if (connection.isConnected()) {
            loadActiveObjectTab(true);
         }
      }
      finally {
         applyingProjectSettings = false;
      }
   }

   /**
    * Non-forced load, so an already loaded active tab keeps its rows and ticks.
    */
   void refreshConnectionState() {
      updateConnectionState();
      if ((getSelectedConnection() != null) && getSelectedConnection().isConnected()) {
         loadActiveObjectTab(false);
      }
   }

   /**
    * Called on every combo action and after a successful connect. Tables are always emptied, but
    * pending project objects are dropped only for a user-driven switch to a connection other than
    * the pending context one. Example: after applyContext for connection A while offline,
    * connecting A calls this with preservePendingSelection true, so A's context objects survive
    * and tick the loaded rows.
    */
   private void clusterChanged() {
      saveSelectedConnection();
      updateConnectionState();
      ServerConnection connection = getSelectedConnection();
      boolean preservePendingSelection = (connection != null) && (connection == pendingSelectionConnection);
      for (ObjectTablePanel tab : objectTabs) {
         tab.clear(!applyingProjectSettings && !preservePendingSelection);
      }
      if ((connection != null) && connection.isConnected() && !applyingProjectSettings) {
         loadActiveObjectTab(true);
      }
   }

   /**
    * removeAll and the re-adds fire tab change events, so the listener may start a non-forced load
    * of whichever tab ends up selected.
    */
   private void updateVisibleObjectTabs() {
      ObjectTablePanel selectedTab = null;
      int selectedIndex = objectTabbedPane.getSelectedIndex();

      if (selectedIndex >= 0) {
         Component selectedComponent = objectTabbedPane.getSelectedComponent();
         if (selectedComponent instanceof ObjectTablePanel) {
            selectedTab = (ObjectTablePanel)selectedComponent;
         }
      }
      objectTabbedPane.removeAll();
      for (ObjectTablePanel tab : objectTabs) {
         if (tab.isSupported(getSelectedConnection())) {
            objectTabbedPane.add(tab.title, tab);
         }
      }
      // If the previously selected tab is now hidden, JTabbedPane's own choice of the first added
      // tab stands.
      if ((selectedTab != null) && selectedTab.isSupported(getSelectedConnection())) {
         objectTabbedPane.setSelectedComponent(selectedTab);
      }
   }

   /**
    * Matches by identity, so only the exact instance held by the combo is selected; an unknown
    * connection leaves the selection unchanged, and reselecting the current index still fires the
    * combo's action event.
    */
   private void selectConnection(ServerConnection connection) {
      for (int i = 0; i < clusterCombo.getItemCount(); i++) {
         if (clusterCombo.getItemAt(i) == connection) {
            clusterCombo.setSelectedIndex(i);
            return;
         }
      }
   }

   /**
    * Does nothing when the type is null or its tab is hidden for the selected cluster version.
    */
   private void selectObjectTab(ScriptGeneratorObjectType type) {
      for (ObjectTablePanel tab : objectTabs) {
         if ((tab.type == type) && tab.isSupported(getSelectedConnection())) {
            objectTabbedPane.setSelectedComponent(tab);
            return;
         }
      }
   }

   /**
    * The id lookup always runs first; the name lookup runs only when that fails and the name is
    * not blank.
    */
   private ServerConnection findConnection(Long id, String name) {
      ServerConnection ret = Environment.getEnv().getServerConnectionSettings().findConnection(id);

      if ((ret == null) && !StringUtils.allWhitespace(name)) {
         ret = Environment.getEnv().getServerConnectionSettings().findConnection(name);
      }
      return ret;
   }

   /**
    * Skips entries with no type or a blank name and converts the rest to script objects; the
    * LinkedHashMap keeps types in first-seen order and objects in input order within a type. A
    * null list yields an empty map, so every tab later receives an empty explicit list.
    */
   private Map<ScriptGeneratorObjectType, List<ScriptGeneratorObject>> groupProjectObjects(
         List<ScriptGeneratorProjectSettings.ProjectObject> objects) {
      Map<ScriptGeneratorObjectType, List<ScriptGeneratorObject>> ret =
            new LinkedHashMap<ScriptGeneratorObjectType, List<ScriptGeneratorObject>>();
      if (objects == null) {
         return ret;
      }

      for (ScriptGeneratorProjectSettings.ProjectObject object : objects) {
         if ((object.type == null) || StringUtils.allWhitespace(object.name)) {
            continue;
         }
         if (!ret.containsKey(object.type)) {
            ret.put(object.type, new ArrayList<ScriptGeneratorObject>());
         }
         ret.get(object.type).add(object.toScriptObject());
      }
      return ret;
   }

   /**
    * Same grouping as groupProjectObjects, but the context already supplies script objects, so
    * they are added as they are.
    */
   private Map<ScriptGeneratorObjectType, List<ScriptGeneratorObject>> groupContextObjects(
         List<ScriptGeneratorObject> objects) {
      Map<ScriptGeneratorObjectType, List<ScriptGeneratorObject>> ret =
            new LinkedHashMap<ScriptGeneratorObjectType, List<ScriptGeneratorObject>>();

      if (objects == null) {
         return ret;
      }
      for (ScriptGeneratorObject object : objects) {
         if ((object.type == null) || StringUtils.allWhitespace(object.name)) {
            continue;
         }
         if (!ret.containsKey(object.type)) {
            ret.put(object.type, new ArrayList<ScriptGeneratorObject>());
         }
         ret.get(object.type).add(object);
      }
      return ret;
   }

   /**
    * The connect button is hidden once connected and disabled when nothing is selected; the
    * repaint refreshes the connected or disconnected icon drawn by the combo renderer.
    */
   private void updateConnectionState() {
      ServerConnection connection = getSelectedConnection();
      boolean connected = (connection != null) && connection.isConnected();

      updateVisibleObjectTabs();
      connectButton.setVisible(!connected);
      connectButton.setEnabled(connection != null);
      objectsCard.show(objectsCardPanel, connected ? "objects" : "notConnected");
      clusterCombo.repaint();
   }

   /**
    * A failure recorded by the dialog is rethrown into the shared catch, which logs it, shows it
    * and refreshes the button and card; on success clusterChanged rebuilds the tabs and
    * force-loads the active one.
    */
   private void connectSelectedCluster() {
      ServerConnection connection = getSelectedConnection();

      if ((connection == null) || connection.isConnected()) {
         return;
      }

      try {
         AsyncConnectionDialog dialog = new AsyncConnectionDialog(parentFrame, connection);

         dialog.show(connection);
         if (dialog.getException() != null) {
            throw dialog.getException();
         }
         clusterChanged();
      }
      catch (Exception ex) {
         LOG.error("Error connecting selected cluster", ex);
         MessageDialog.showExceptionDialog(this, ex, "commonui_error");
         updateConnectionState();
      }
   }

   /**
    * Picks in three steps: the saved id, matched by comparing String.valueOf(getId()) with the
    * stored text, then the first connected entry, then the first entry; an empty combo is left
    * without selection.
    */
   private void selectSavedOrFirstConnectedCluster() {
      String savedConnectionId = Environment.getEnv().getUserSettings().getString(KEY_SELECTED_CONNECTION);

      if (!StringUtils.allWhitespace(savedConnectionId)) {
         for (int i = 0; i < clusterCombo.getItemCount(); i++) {
            ServerConnection connection = clusterCombo.getItemAt(i);

            if (savedConnectionId.equals(String.valueOf(connection.getId()))) {
               clusterCombo.setSelectedIndex(i);
               return;
            }
         }
      }
      for (int i = 0; i < clusterCombo.getItemCount(); i++) {
         ServerConnection connection = clusterCombo.getItemAt(i);

         if (connection.isConnected()) {
            clusterCombo.setSelectedIndex(i);
            return;
         }
      }
      if (clusterCombo.getItemCount() > 0) {
         clusterCombo.setSelectedIndex(0);
      }
   }

   /**
    * With no selection the previously saved id is left unchanged.
    */
   private void saveSelectedConnection() {
      ServerConnection connection = getSelectedConnection();

      if (connection != null) {
         Environment.getEnv().getUserSettings().setString(KEY_SELECTED_CONNECTION, String.valueOf(connection.getId()));
      }
   }

   /**
    * Force is passed straight to the tab, so false reuses loaded rows and true reloads them.
    */
   private void loadActiveObjectTab(boolean force) {
      Component selectedComponent = objectTabbedPane.getSelectedComponent();

      if (selectedComponent instanceof ObjectTablePanel) {
         ((ObjectTablePanel)selectedComponent).load(getSelectedConnection(), force);
      }
   }

   /**
    * Used only for the cluster row. Explicit bootstrap servers win, then host and port, so host
    * "node1" with port 9092 gives "node1:9092"; a blank host or null port falls back to a fixed
    * placeholder, and no selection gives an empty string.
    */
   private String getBootstrapServers() {
      ServerConnection connection = getSelectedConnection();

      if (connection == null) {
         return "";
      }
      if (!StringUtils.allWhitespace(connection.getBootstrapServers())) {
         return connection.getBootstrapServers();
      }
      if (!StringUtils.allWhitespace(connection.getHost()) && (connection.getPort() != null)) {
         return connection.getHost() + ":" + connection.getPort();
      }
      return "<bootstrap-server>";
   }

   /**
    * One tab: a filterable, sortable table with a script tick column, plus an error card. Rows are
    * ticked either by the user or by matching pending project objects at the end of a load.
    */
   private class ObjectTablePanel extends JPanel {
      private static final String PANEL_TABLE = "table";
      private static final String PANEL_ERROR = "error";
      private final ScriptGeneratorObjectType type;
      private final String title;
      private final ClusterVersion minVersion;
      private final SoloTable<ScriptGeneratorObjectRow> table;
      private final CardLayout card = new CardLayout();
      private final JLabel errorLabel = new JLabel(I18NHelper.getUIString("commonui_not_connected"), SwingConstants.CENTER);
      /**
       * Objects from saved settings or a context waiting for the next successful load; they are
       * reported as selected until the tab has loaded.
       */
      private List<ScriptGeneratorObject> projectObjects = new ArrayList<ScriptGeneratorObject>();
      /**
       * Separates "settings were applied and named nothing for this tab" from "nothing was
       * applied"; only the cluster row's default tick depends on it.
       */
      private boolean explicitProjectObjects;
      /**
       * True after a successful load or after an error, so non-forced load calls do nothing until
       * the next clear.
       */
      private boolean loaded;
      private boolean loading;
      /**
       * Bumped by every clear; a worker captures it at start and drops its result in done() if the
       * value has changed since.
       */
      private int loadGeneration;

      ObjectTablePanel(ScriptGeneratorObjectType type, String title, ScriptGeneratorObjectTableFormat format) {
         this(type, title, format, null);
      }

      ObjectTablePanel(ScriptGeneratorObjectType type, String title, ScriptGeneratorObjectTableFormat format,
            ClusterVersion minVersion) {
         this.type = type;
         this.title = title;
         this.minVersion = minVersion;
         setLayout(card);
         // Rows are filtered through their own filter strings and sorted by name, numerically for
         // brokers.
         table = new SoloTable<ScriptGeneratorObjectRow>(format, 2, true, getFilterator(), getComparator());
         table.setBooleanRenderer(format.getScriptColumn());
         table.setColumnWidth(format.getScriptColumn(), 55);
         if (type == ScriptGeneratorObjectType.BROKER) {
            table.setBooleanRenderer(4);
         }
         table.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
               showPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
               showPopup(e);
            }
         });

         JTextField filter = table.getFilterEditControl();
         Dimension size = filter.getPreferredSize();
         filter.setPreferredSize(new Dimension(170, (int)size.getHeight()));
         JPanel filterPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 2));
         filterPanel.add(new JLabel(I18NHelper.getUIString("commonui_filter") + " :"));
         filterPanel.add(filter);

         JPanel tablePanel = new JPanel(new BorderLayout(2, 2));
         tablePanel.add(filterPanel, java.awt.BorderLayout.NORTH);
         tablePanel.add(new JScrollPane(table), java.awt.BorderLayout.CENTER);
         tablePanel.add(createSelectionButtonPanel(), java.awt.BorderLayout.SOUTH);
         add(PANEL_TABLE, tablePanel);
         add(PANEL_ERROR, errorLabel);
         card.show(this, PANEL_TABLE);
      }

      /**
       * A tab with no minimum version is always supported; with no connection selected every tab
       * counts as supported. The check compares enum ordinals, so it follows the declaration order
       * of the ClusterVersion constants.
       */
      boolean isSupported(ServerConnection connection) {
         if (minVersion == null) {
            return true;
         }
         return (connection == null) || (connection.getVersion().ordinal() >= minVersion.ordinal());
      }

      private JPanel createSelectionButtonPanel() {
         JPanel ret = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
         JButton selectAllButton = new JButton(I18NHelper.getUIString("scriptgenerator_select_all"));
         JButton deselectAllButton = new JButton(I18NHelper.getUIString("scriptgenerator_deselect_all"));

         selectAllButton.addActionListener(e -> setAllRowsSelected(true));
         deselectAllButton.addActionListener(e -> setAllRowsSelected(false));
         ret.add(selectAllButton);
         ret.add(deselectAllButton);
         return ret;
      }

      /**
       * Called on both press and release because the platform decides which of the two is the
       * popup trigger. Right-clicking a row outside the current selection first selects only that
       * row, so the menu acts on it; right-clicking inside a multi-row selection keeps the whole
       * selection.
       */
      private void showPopup(MouseEvent e) {
         if (!e.isPopupTrigger()) {
            return;
         }

         Point point = e.getPoint();
         int row = table.rowAtPoint(point);

         if ((row >= 0) && !table.getSelectionModel().isSelectedIndex(row)) {
            table.getSelectionModel().setSelectionInterval(row, row);
         }

         JPopupMenu popup = new JPopupMenu();
         JMenuItem selectItem = new JMenuItem(I18NHelper.getUIString("commonui_select"));
         JMenuItem deselectItem = new JMenuItem(I18NHelper.getUIString("scriptgenerator_deselect"));

         selectItem.addActionListener(event -> setSelectedRows(true));
         deselectItem.addActionListener(event -> setSelectedRows(false));
         popup.add(selectItem);
         popup.add(deselectItem);
         popup.show(table, e.getX(), e.getY());
      }

      /**
       * Sets the script tick flag on the highlighted rows, which is separate from the table
       * selection, then reloads so the check boxes repaint.
       */
      private void setSelectedRows(boolean selected) {
         int[] rows = table.getSelectedRows();

         for (int row : rows) {
            ScriptGeneratorObjectRow objectRow = table.getObjectOnRow(row);
            if (objectRow != null) {
               objectRow.setSelected(selected);
            }
         }
         table.reloadData();
      }

      private void setAllRowsSelected(boolean selected) {
         for (ScriptGeneratorObjectRow row : table.getList()) {
            row.setSelected(selected);
         }
         table.reloadData();
      }

      private TextFilterator<ScriptGeneratorObjectRow> getFilterator() {
         return (baseList, row) -> row.addFilterStrings(baseList);
      }

      /**
       * Brokers sort by numeric id, so "10" comes after "9" instead of before it; other types sort
       * by name ignoring case.
       */
      private Comparator<ScriptGeneratorObjectRow> getComparator() {
         if (type == ScriptGeneratorObjectType.BROKER) {
            return (row1, row2) -> compareBrokerIds(row1.getName(), row2.getName());
         }
         return (row1, row2) -> row1.getName().compareToIgnoreCase(row2.getName());
      }

      /**
       * If either id is not a number, both are compared as text ignoring case.
       */
      private int compareBrokerIds(String value1, String value2) {
         try {
            return Long.valueOf(value1).compareTo(Long.valueOf(value2));
         }
         catch (NumberFormatException ex) {
            return value1.compareToIgnoreCase(value2);
         }
      }

      void clear() {
         clear(true);
      }

      /**
       * Resets loading so a new load can start at once, while the generation bump makes any
       * running worker discard its result. With false, pending project objects and the explicit
       * flag survive, which is how applies and context switches keep them across the combo events
       * they cause.
       */
      void clear(boolean clearProjectObjects) {
         loaded = false;
         loadGeneration++;
         loading = false;
         table.clear();
         if (clearProjectObjects) {
            projectObjects.clear();
         }
         if (clearProjectObjects) {
            explicitProjectObjects = false;
         }
         errorLabel.setText(I18NHelper.getUIString("commonui_not_connected"));
         card.show(this, PANEL_TABLE);
      }

      /**
       * Copies the given list, turning null into an empty list, and always marks the objects as
       * explicitly set.
       */
      void setProjectObjects(List<ScriptGeneratorObject> objects) {
         projectObjects = (objects == null) ? new ArrayList<ScriptGeneratorObject>() : new ArrayList<ScriptGeneratorObject>(objects);
         explicitProjectObjects = true;
      }

      /**
       * Returns early with no connection, while a worker is running, or when already loaded and
       * not forced. The cluster tab is built synchronously from the connection itself and needs no
       * live session; other tabs need a connected session and fetch rows on a SwingWorker.
       */
      void load(ServerConnection connection, boolean force) {
         if ((connection == null) || loading || (loaded && !force)) {
            return;
         }
         if (type == ScriptGeneratorObjectType.CLUSTER) {
            table.clear();
            // Example: with nothing applied (explicit false, empty list) the row is ticked by
            // default; after applying settings that named no cluster object it is unticked; a
            // saved cluster object named like the connection ticks it.
            table.addObject(new ScriptGeneratorObjectRow(!explicitProjectObjects && projectObjects.isEmpty()
                  || containsProjectObject(connection.getName()),
                  type, connection.getName(), connection.getVersion().toString(), getBootstrapServers()));
            loaded = true;
            // Pending objects are consumed by the load, so later calls to getSelectedObjects
            // report only the ticked rows.
            projectObjects.clear();
            explicitProjectObjects = false;
            return;
         }
         else if (!connection.isConnected()) {
            return;
         }

         setLoadingCursor(true);
         loading = true;
         // Captured on the event thread before the worker starts; done() runs on the event thread
         // too and compares it there.
         final int generation = loadGeneration;
         new SwingWorker<List<ScriptGeneratorObjectRow>, Void>() {
            @Override
            protected List<ScriptGeneratorObjectRow> doInBackground() throws Exception {
               return loadRows(connection);
            }

            @Override
            protected void done() {
               // The result is stale because the tab was cleared meanwhile. If a newer load is
               // already running, its wait cursor is left in place; otherwise the default cursor
               // is restored.
               if (generation != loadGeneration) {
                  if (!loading) {
                     setLoadingCursor(false);
                  }
                  return;
               }
               try {
                  table.clear();
                  // get() rethrows a failure from loadRows wrapped in an ExecutionException, which
                  // is why showError unwraps the cause.
                  List<ScriptGeneratorObjectRow> rows = get();
                  // Ticks matching rows before they enter the table, so they appear already
                  // ticked.
                  applyProjectSelection(rows);
                  table.addAll(rows);
                  loaded = true;
                  projectObjects.clear();
                  explicitProjectObjects = false;
                  card.show(ObjectTablePanel.this, PANEL_TABLE);
               }
               catch (Exception ex) {
                  LOG.error("Error loading Kafka CLI script objects", ex);
                  showError(ex);
               }
               finally {
                  loading = false;
                  setLoadingCursor(false);
               }
            }
         }.execute();
      }

      /**
       * The message shown is the cause's message when present. Setting loaded stops non-forced
       * retries; the pending project objects are kept but, with loaded set, are not reported by
       * getSelectedObjects until the next clear.
       */
      private void showError(Exception ex) {
         Throwable cause = (ex.getCause() == null) ? ex : ex.getCause();

         if (!StringUtils.allWhitespace(cause.getMessage())) {
            errorLabel.setText(I18NHelper.getUIString("commonui_error") + ":" + cause.getMessage());
         }
         else {
            errorLabel.setText(I18NHelper.getUIString("commonui_error"));
         }
         table.clear();
         loaded = true;
         card.show(this, PANEL_ERROR);
      }

      /**
       * Sets the cursor on the tab, its table, the outer panel and the window root, so the wait
       * cursor shows wherever the pointer is.
       */
      private void setLoadingCursor(boolean loading) {
         Cursor cursor = Cursor.getPredefinedCursor(loading ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR);
         Component root = SwingUtilities.getRoot(ScriptGeneratorObjectsPanel.this);

         setCursor(cursor);
         table.setCursor(cursor);
         ScriptGeneratorObjectsPanel.this.setCursor(cursor);
         if (root != null) {
            root.setCursor(cursor);
         }
      }

      /**
       * Runs on the worker thread and throws fetch failures to done(). Every row starts unticked;
       * there is no CLUSTER branch because load builds that row itself. ACL and quota rows also
       * store their attributes as named values, which matches compares against saved objects.
       */
      private List<ScriptGeneratorObjectRow> loadRows(ServerConnection connection) throws Exception {
         List<ScriptGeneratorObjectRow> ret = new ArrayList<ScriptGeneratorObjectRow>();

         if (type == ScriptGeneratorObjectType.TOPIC) {
            for (Topic topic : connection.getTopics(false)) {
               ScriptGeneratorObjectRow row = new ScriptGeneratorObjectRow(false, type, topic.getName());
               addTopicValues(row, topic);
               ret.add(row);
            }
         }
         else if (type == ScriptGeneratorObjectType.CONSUMER) {
            for (Consumer consumer : connection.getConsumers(false)) {
               ret.add(new ScriptGeneratorObjectRow(false, type, consumer.getName(), consumer.getState(),
                     consumer.getMemberCount(), consumer.getTopicsCsv()));
            }
         }
         else if (type == ScriptGeneratorObjectType.SHARE_GROUP) {
            for (ShareGroup group : connection.getShareGroups(false)) {
               ret.add(new ScriptGeneratorObjectRow(false, type, group.getName(), group.getState(),
                     group.getMemberCount(), group.getTopicsCsv()));
            }
         }
         else if (type == ScriptGeneratorObjectType.STREAMS_GROUP) {
            for (StreamsGroup group : connection.getStreamsGroups(false)) {
               ret.add(new ScriptGeneratorObjectRow(false, type, group.getName(), group.getState(),
                     group.getMemberCount(), group.getTopicsCsv()));
            }
         }
         else if (type == ScriptGeneratorObjectType.BROKER) {
            for (Broker broker : connection.getBrokers(false)) {
               ret.add(new ScriptGeneratorObjectRow(false, type, broker.getId().toString(), broker.getHost(),
                     broker.getPort(), broker.getRack(), broker.isController()));
            }
         }
         else if (type == ScriptGeneratorObjectType.ACL) {
            for (AclBindingWrapper acl : connection.getACLs(false)) {
               ScriptGeneratorObjectRow row = new ScriptGeneratorObjectRow(false, type, acl.getResourceName(),
                     acl.getResourceType(), acl.getPrincipal(), acl.getHost(), acl.getOperation(),
                     acl.getPermissionType(), acl.getPatternType());
               row.put("resourceName", acl.getResourceName());
               row.put("resourceType", acl.getResourceType());
               row.put("principal", acl.getPrincipal());
               row.put("host", acl.getHost());
               row.put("operation", acl.getOperation());
               row.put("permissionType", acl.getPermissionType());
               row.put("patternType", acl.getPatternType());
               ret.add(row);
            }
         }
         else if (type == ScriptGeneratorObjectType.QUOTA) {
            for (Quota quota : connection.getQuotas(false)) {
               // The display name joins user, client id and IP via quotaName, so quotas for
               // different entities get distinct names.
               ScriptGeneratorObjectRow row = new ScriptGeneratorObjectRow(false, type, quotaName(quota),
                     quota.getClientId(), quota.getIp(), quota.getProduceRate(), quota.getConsumeRate(),
                     quota.getRequestPercentage(), quota.getControllerMutationRate(), quota.getConnectionCreationRate());
               row.put("user", quota.getUser());
               row.put("clientId", quota.getClientId());
               row.put("ip", quota.getIp());
               row.put("produceRate", stringValue(quota.getProduceRate()));
               row.put("consumeRate", stringValue(quota.getConsumeRate()));
               row.put("requestPercentage", stringValue(quota.getRequestPercentage()));
               row.put("controllerMutationRate", stringValue(quota.getControllerMutationRate()));
               row.put("connectionCreationRate", stringValue(quota.getConnectionCreationRate()));
               ret.add(row);
            }
         }
         return ret;
      }

      /**
       * With no pending objects nothing is ticked and rows keep their unticked state.
       */
      private void applyProjectSelection(List<ScriptGeneratorObjectRow> rows) {
         if (projectObjects.isEmpty()) {
            return;
         }
         for (ScriptGeneratorObjectRow row : rows) {
            if (containsProjectObject(row)) {
               row.setSelected(true);
            }
         }
      }

      /**
       * Name-only comparison, used only for the cluster row, which carries no stored values.
       */
      private boolean containsProjectObject(String name) {
         for (ScriptGeneratorObject object : projectObjects) {
            if (object.name.equals(name)) {
               return true;
            }
         }
         return false;
      }

      private boolean containsProjectObject(ScriptGeneratorObjectRow row) {
         for (ScriptGeneratorObject object : projectObjects) {
            if (matches(row, object)) {
               return true;
            }
         }
         return false;
      }

      /**
       * Names must be equal. A saved object without values matches on name alone; otherwise every
       * saved key must equal the row's value, with a saved null matching only a missing or null
       * value. Example: two ACL rows on resource "orders" that differ by principal; a saved object
       * whose principal value equals one of them ticks only that row. Row keys that the saved
       * object lacks are ignored.
       */
      private boolean matches(ScriptGeneratorObjectRow row, ScriptGeneratorObject object) {
         if (!row.getName().equals(object.name)) {
            return false;
         }
         if (object.values.isEmpty()) {
            return true;
         }
         for (String key : object.values.keySet()) {
            String expected = object.values.get(key);
            String actual = row.get(key);
            if (expected == null ? actual != null : !expected.equals(actual)) {
               return false;
            }
         }
         return true;
      }

      /**
       * Blank parts become "<default>", so a quota with user "app" and blank client id and IP is
       * named "app / <default> / <default>".
       */
      private String quotaName(Quota quota) {
         String user = StringUtils.allWhitespace(quota.getUser()) ? "<default>" : quota.getUser();
         String clientId = StringUtils.allWhitespace(quota.getClientId()) ? "<default>" : quota.getClientId();
         String ip = StringUtils.allWhitespace(quota.getIp()) ? "<default>" : quota.getIp();
         return user + " / " + clientId + " / " + ip;
      }

      /**
       * Null becomes an empty string; otherwise Double's text form, so 1048576 gives "1048576.0".
       */
      private String stringValue(Double value) {
         return value == null ? "" : String.valueOf(value);
      }

      /**
       * Replication factor is taken from the first partition's replica count and is not stored for
       * a topic with no partitions.
       */
      private void addTopicValues(ScriptGeneratorObjectRow row, Topic topic) throws Exception {
         List<Partition> partitions = topic.getPartitions(false);

         row.put("partitions", String.valueOf(partitions.size()));
         if (!partitions.isEmpty()) {
            row.put("replicationFactor", String.valueOf(partitions.get(0).getReplicas(false).size()));
         }
      }

      /**
       * Until the tab has loaded, its pending project objects are added as well, so a tab the user
       * never opened still contributes the saved objects.
       */
      List<ScriptGeneratorObject> getSelectedObjects() {
         List<ScriptGeneratorObject> ret = new ArrayList<ScriptGeneratorObject>();

         for (ScriptGeneratorObjectRow row : table.getList()) {
            if (row.isSelected()) {
               ret.add(row.toScriptObject());
            }
         }
         if (!loaded) {
            ret.addAll(projectObjects);
         }
         return ret;
      }
   }

   /**
    * Shows each connection's name with a connected or disconnected icon; any other value,
    * including null in an empty combo, keeps the default rendering.
    */
   private static class ClusterComboRenderer extends DefaultListCellRenderer {
      @Override
      public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
         Component ret = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

         if (value instanceof ServerConnection) {
            ServerConnection connection = (ServerConnection)value;

            setText(connection.getName());
            setIcon(connection.isConnected() ? IconHelper.getServerConnected() : IconHelper.getServerDisconnected());
         }
         return ret;
      }
   }
}
