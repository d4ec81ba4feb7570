/*
 * Shows a Swing tree of Kafka server groups and connections, schema registries, Kafka Connect
 * clusters, ksqlDB servers and local schemas. Nodes load lazily: expanding a node runs an expand
 * method, which connects if needed, fetches a list and passes each item to the matching add
 * method. The environment's listener callbacks add, remove, move, connect and disconnect nodes,
 * finding them by user object plus exact node class. Right-clicking stores the clicked object in
 * popupObject, and the menu actions mostly hand it to the MainFrame. Drag and drop moves
 * connections, groups and topics, and favorites are found again by parsing a '#'-separated string
 * of server id and object names.
 */
package com.talribex.ui;

import com.talribex.common.Environment;
import com.talribex.common.EnvironmentChangeListener;
import com.talribex.common.I18NHelper;
import com.talribex.common.KafkaConnect;
import com.talribex.common.KsqlDB;
import com.talribex.common.SchemaRegistry;
import com.talribex.common.StringUtils;
import com.talribex.common.servergroup.ServerGroup;
import com.talribex.common.topicfolder.TopicFolder;
import com.talribex.favorites.FavoritesDatabaseObject;
import com.talribex.favorites.FavoritesNode;
import com.talribex.favorites.FavoritesNodeSelection;
import com.talribex.model.Broker;
import com.talribex.model.Consumer;
import com.talribex.model.ConsumerGroup;
import com.talribex.model.ConsumerOffset;
import com.talribex.model.IConnectable;
import com.talribex.model.KafkaConnectConnector;
import com.talribex.model.KafkaConnectPlugin;
import com.talribex.model.KsqlQuery;
import com.talribex.model.KsqlStream;
import com.talribex.model.KsqlTable;
import com.talribex.model.LocalSubject;
import com.talribex.model.Partition;
import com.talribex.model.ServerConnection;
import com.talribex.model.ShareGroup;
import com.talribex.model.StreamsGroup;
import com.talribex.model.Subject;
import com.talribex.model.Topic;
import com.talribex.script.ScriptGeneratorContext;
import com.talribex.ui.common.ServerConnectionSelection;
import com.talribex.ui.common.ServerGroupSelection;
import com.talribex.ui.common.TreeUtils;

import java.awt.Cursor;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The environment calls back through EnvironmentChangeListener when objects are added, removed,
 * moved, connected or disconnected, and TreeSelectionListener sends selection changes to the main
 * frame. Many nodes share one user object: a connection node and its broker, topic and consumer
 * containers all hold the same ServerConnection. That is why lookups pair the user object with the
 * exact node class.
 */
public class BrowserTree extends JTree implements EnvironmentChangeListener, TreeSelectionListener {

    /**
     * Resource key for the title of the dialog that expandTree shows when loading a node's
     * children throws.
     */
    @SuppressWarnings("SpellCheckingInspection")
    private static final String NLS_STR_BROWSERTREE_ERROR_EXPANDING_TITLE = "browsertree_error_expanding_title";
    /**
     * Resource key shown when connecting, disconnecting, reconnecting or cloning fails, and when
     * connect-all or disconnect-all throws.
     */
    @SuppressWarnings("SpellCheckingInspection")
    private static final String NLS_STR_SERVERSCONTENTPANEL_ERROR_CONNECTING = "serverscontentpanel_error_connecting";
    /**
     * Resource key for errors raised by the refresh and delete menu actions, passed to
     * MessageDialog with this tree as owner.
     */
    private static final String NLS_STR_BROWSERTREE_ERROR_REFRESHING = "browsertree_error_refreshing";
    /**
     * Label keys for the server-group popup menu, looked up through I18NHelper when buildMenu
     * runs.
     */
    private static final String NLS_STR_ADDSERVERDIALOG_DISCONNECT_ALL = "browsertree_popup_disconnect_all";
    private static final String NLS_STR_ADDSERVERDIALOG_CONNECT_ALL = "browsertree_popup_connect_all";
    private static final String NLS_STR_ADDSERVERDIALOG_DELETE_GROUP = "browsertree_popup_delete_group";

    private static final String NLS_STR_ADDSERVERDIALOG_RENAME_GROUP = "browsertree_popup_rename_group";

    /**
     * The same node passed to super, so it is the model's root. It is hidden, so its children show
     * as the top-level rows: the server group tree first, then registries, Connect clusters,
     * ksqlDB servers and local schemas. Lookups such as findNode, findServer and most add methods
     * start their search here.
     */
    private DefaultMutableTreeNode root;

    /**
     * User object of the node whose context menu was built last. buildMenu sets it before creating
     * any item, and every action lambda reads it back when clicked, casting it to the type its
     * branch matched. It keeps its value after the menu closes until the next right-click.
     */
    private Object popupObject = null;

    /**
     * Fixed top-level parents for registries, Connect clusters, ksqlDB servers and local schemas.
     * Each must be assigned before it is filled, because the add methods for these kinds put new
     * nodes straight into these fields. Subject and local-subject lookups also start from them
     * instead of from the root.
     */
    private RegistriesTreeItem registriesTreeItem;
    private KafkaConnectClustersTreeItem connectsTreeItem;
    private KsqlsTreeItem ksqlsTreeItem;
    private LocalSchemasTreeItem localSchemasTreeItem;


    /**
     * Owner frame. It receives selection changes, performs every connect and every create, delete,
     * rename, import and export action, and is the parent of the error dialogs.
     */
    private MainFrame parentFrame;
    
    /**
     * Shared environment. The constructor registers this tree as its change listener, and close()
     * removes it.
     */
    private Environment env = null;

    /**
     * Builds the tree from the environment's current settings, and the order matters. The listener
     * and transfer handler are installed first. The server group tree is added next as root's
     * first child, which initSelection depends on. Then the four fixed containers are each created
     * and filled from their settings list. nodeStructureChanged(root) publishes all the adds at
     * once, and finally the mouse and expansion listeners are attached.
     */
    @SuppressWarnings("unchecked")
    public BrowserTree(MainFrame parent, DefaultMutableTreeNode root, TreeSelectionModel selectionModel) {
        super(root);
        this.root = root;
        this.parentFrame = parent;
        
        // Registering before the tree is built means callbacks that arrive during construction
        // already reach this tree; close() undoes the registration.
        env = Environment.getEnv();
        env.addChangeListener(this);
        
        // A null selection model keeps the JTree's default one. Either way it is forced to single
        // selection below, which getSelectedNode and the popup code rely on.
        if(null != selectionModel)
            setSelectionModel(selectionModel);
        
        addTreeSelectionListener(this);
        
        // The root is hidden, but handles are still shown for its children so the top-level
        // containers can be opened.
        setRootVisible(false);
        setShowsRootHandles(true);
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        putClientProperty("JTree.lineStyle", "Angled");
        setCellRenderer(new BrowserTreeRenderer());
        
        // Drags start from the selected node. DropMode.ON targets existing nodes rather than the
        // gaps between them, which is the node that canDrop and drop read from the drop path.
        setDragEnabled(true);
        setDropMode(DropMode.ON);
        // canImport and importData go to canDrop and drop. A drag builds a typed Transferable from
        // the selected node, while a clipboard copy exports only the node's text.
        setTransferHandler(new TransferHandler() {

            @Override
            public boolean canImport(TransferSupport support)
            {
                return canDrop(support);
            }
            
            @Override
            public int getSourceActions(JComponent c) {
                // Both copy and move are offered; exportToClipboard checks the requested action
                // against this mask.
                return COPY_OR_MOVE;
            }
            
            @Override
            public void exportToClipboard(JComponent comp, Clipboard clip,
                                     int action)
                                throws IllegalStateException
            {
                // A keyboard copy or cut puts only the selected node's label text on the clipboard
                // as plain text, not the drag payload. With nothing selected the text is empty.
                if((action == COPY || action == MOVE) &&
                        (getSourceActions(comp) & action) != 0) {
                    Object o = getSelectedNode();
                    Transferable t = new StringSelection(o == null ? "" : o.toString());

                    if(t != null) {
                        try {
                            clip.setContents(t, null);
                            exportDone(comp, t, action);
                            return;
                        } catch(IllegalStateException ise) {
                            // If the clipboard is unavailable, exportDone is still told that
                            // nothing was exported before the exception is passed on.
                            exportDone(comp, t, NONE);
                            throw ise;
                        }
                    }
                }

                // Any action outside COPY_OR_MOVE ends the export with NONE and no data.
                exportDone(comp, null, NONE);
            }
            
            // Chooses the drag payload by node kind, in order. A connection node carries its
            // ServerConnection and a non-root group its ServerGroup. A topic carries a favorites
            // node plus the topic name, any other favoritable item its favorites node, and
            // anything else its label text. The root group falls through to the later checks. Null
            // is returned only when nothing is selected.
            @Override
            protected Transferable createTransferable(JComponent c) {
                Object o = getSelectedNode();
                if(o instanceof ServerConnectionTreeItem) {
                    ServerConnectionTreeItem item = (ServerConnectionTreeItem)o;
                    return new ServerConnectionSelection(item.getServerConnection());
                }
                if(o instanceof ServersTreeItem) {
                    ServersTreeItem item = (ServersTreeItem)o;
                    ServerGroup g = item.getGroup();
                    // The root group is not offered as a group payload.
                    if(!g.isRoot())
                        return new ServerGroupSelection(g);
                }
                if(o instanceof TopicTreeItem) {
                    TopicTreeItem item = (TopicTreeItem)o;            
                    Topic topic = (Topic)item.getUserObject();
                    // The topic name travels with the favorites node. drop reads the string data
                    // as a topic name when the target is a folder or topic container.
                    return new FavoritesNodeSelection(getFavoritesNode(topic), topic.getName());
                }
                
                if(o instanceof BrowserTreeItem) {
                    FavoritesNode node = getFavoritesNode(((BrowserTreeItem)o).getUserObject());
                    if(node != null)
                        return new FavoritesNodeSelection(node);
                }

                if(o != null)
                    return new StringSelection(o.toString());
                return null;
            }
            
            @Override
            public boolean importData(TransferSupport supp) {
                // A false result from drop tells Swing the import failed.
                return drop(supp);
            }
                    
        });
        
        // Built recursively by addGroup. It has to be root's first child because initSelection
        // casts root.getFirstChild() to ServersTreeItem.
        addGroup(env.getServerGroupManager().getRoot(), root);
        
        // The field is assigned before the loop, since schemaRegistryAdded appends into
        // registriesTreeItem; the Connect and ksqlDB blocks below follow the same rule.
        registriesTreeItem = new RegistriesTreeItem();
        root.add(registriesTreeItem);
        
        for(SchemaRegistry schemaRegistry : env.getRegistrySettings().getSchemaRegistries())
        {
            schemaRegistryAdded(schemaRegistry);
        }
        
        connectsTreeItem = new KafkaConnectClustersTreeItem();
        root.add(connectsTreeItem);
        
        for(KafkaConnect kafkaConnect : env.getKafkaConnectSettings().getKafkaConnects())
        {
            kafkaConnectAdded(kafkaConnect);
        }
        
        ksqlsTreeItem = new KsqlsTreeItem();
        root.add(ksqlsTreeItem);
        
        for(KsqlDB ksqlDB : env.getKsqlDBSettings().getKsqlDBs())
        {
            ksqlDBAdded(ksqlDB);
        }

        // Local schemas are not loaded here; expandLocalSchemas fills this node the first time it
        // is opened.
        localSchemasTreeItem = new LocalSchemasTreeItem();
        root.add(localSchemasTreeItem);

        ((DefaultTreeModel)getModel()).nodeStructureChanged(root);

        // Both press and release are handled because platforms differ in which of the two reports
        // isPopupTrigger; showPopup ignores the event that is not the trigger.
        MouseListener ml = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent event) {
                showPopup(event);
            }

            @Override
            public void mouseReleased(MouseEvent event) {
                showPopup(event);
            }
        };
        addMouseListener(ml);

        // Expansion drives lazy loading: JTree fires treeExpanded after showing the node open, and
        // expandTree then fills it. Collapsing does nothing, so loaded children stay.
        addTreeExpansionListener(new TreeExpansionListener()
        {
            public void treeCollapsed(TreeExpansionEvent e)
            {
            }

            public void treeExpanded(TreeExpansionEvent event)
            {
                expandTree(event);
            }

        });
    }

    

    /**
     * Applies a drop to the node under the pointer. On a server group, the string data must be a
     * numeric id: it is tried first as a connection, then as a group, and the match is moved into
     * the target group. On a topic folder or the topic container, the string is a topic name, and
     * the topic moves into that folder or back out of folders. No nodes change here; they update
     * only if the model reports the move through the move callbacks.
     */
    private boolean drop(TransferHandler.TransferSupport supp) {
        try {
            JTree.DropLocation dropLocation = (JTree.DropLocation) supp.getDropLocation();
            TreePath path = dropLocation.getPath();
            
            if(null != path && path.getLastPathComponent() instanceof ServersTreeItem) {
                ServersTreeItem target = (ServersTreeItem)path.getLastPathComponent();

                Transferable transferable = supp.getTransferable();
                // A string that is not a number makes parseLong throw, and the catch turns that
                // into a false return. Example: dropping the connection with id 17 reads "17",
                // finds that connection and moves it into the target group.
                String id = (String) transferable.getTransferData(DataFlavor.stringFlavor);
                Long l = Long.parseLong(id);

                // Connection ids are tried before group ids, so if a connection and a group share
                // a number, the connection is moved.
                ServerConnection conn = env.findServerConnection(l);
                if(null != conn) {
                    env.getServerGroupManager().move(target.getGroup(), conn);
                }
                else {
                    ServerGroup g = env.getServerGroupManager().getGroup(l);
                    if(null != g) {
                        env.getServerGroupManager().move(target.getGroup(), g);
                    }
                }
            }

            if(null != path && path.getLastPathComponent() instanceof TopicFolderTreeItem) {
                TopicFolderTreeItem target = (TopicFolderTreeItem)path.getLastPathComponent();

                Transferable transferable = supp.getTransferable();
                String topicName = (String) transferable.getTransferData(DataFlavor.stringFlavor);
                if(null != topicName) {
                    ServerConnection conn = target.getFolder().getServerConnection();
                    // The topic is looked up by name on the target folder's own connection; a name
                    // not found there is ignored.
                    Topic topic = conn.findTopic(topicName);
                    if(null != topic)
                        topic.moveToFolder(target.getFolder());
                }
            }
            
            if(null != path && path.getLastPathComponent() instanceof TopicContainerTreeItem) {
                TopicContainerTreeItem target = (TopicContainerTreeItem)path.getLastPathComponent();
                
                Transferable transferable = supp.getTransferable();
                String topicName = (String) transferable.getTransferData(DataFlavor.stringFlavor);
                if(null != topicName) {
                    ServerConnection conn = target.getServerConnection();
                    Topic topic = conn.findTopic(topicName);
                    // Dropping onto the topic container itself takes the topic out of whatever
                    // folder held it.
                    if(null != topic)
                        topic.moveToDefault();
                }
            }
            
            // true is returned even when no branch matched or no object was found, so Swing treats
            // those drops as completed.
            return true;
        }
        catch(Exception e) {
            // Any failure, such as unreadable data or a bad id, is printed and reported to Swing
            // as a failed import.
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Accepts a drop only onto a server group, topic folder or topic container that is not the
     * selected node. Drags start from the selection, so this stops a node being dropped onto
     * itself. The payload is not inspected here; only drop reads it.
     */
    private boolean canDrop(TransferHandler.TransferSupport support) {
        JTree.DropLocation dropLocation = (JTree.DropLocation) support.getDropLocation();
        TreePath path = dropLocation.getPath();
        if(null != path && path.getLastPathComponent() instanceof ServersTreeItem) {
            ServersTreeItem target = (ServersTreeItem)path.getLastPathComponent();
            if(target != getSelectedNode())
                return true;
        }
        if(null != path && path.getLastPathComponent() instanceof TopicFolderTreeItem) {
            TopicFolderTreeItem target = (TopicFolderTreeItem)path.getLastPathComponent();
            if(target != getSelectedNode())
                return true;
        }
        if(null != path && path.getLastPathComponent() instanceof TopicContainerTreeItem) {
            TopicContainerTreeItem target = (TopicContainerTreeItem)path.getLastPathComponent();
            if(target != getSelectedNode())
                return true;
        }
        return false;
    }

    /**
     * Shows a wait cursor, skips nodes whose children are already loaded, then calls the expand
     * method that matches the node's class. Any exception is printed and shown in a dialog. The
     * finally block restores the default cursor on every path, including the early return. Kinds
     * not listed, such as server groups, have their children built up front and need no loading.
     */
    private void expandTree(TreeExpansionEvent e)
    {
        try {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.getPath().getLastPathComponent();
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // BrowserTreeItem keeps its own expanded flag, meaning "children loaded". The expand
            // methods set it and the disconnect callbacks clear it, so reopening a collapsed node
            // does not reload it.
            if(node instanceof BrowserTreeItem) {
                if(((BrowserTreeItem)node).isExpanded())
                    return;
            }

            if(node instanceof BrokerContainerTreeItem)
                expandBrokerContainer((BrokerContainerTreeItem)node);
            else if(node instanceof PartitionContainerTreeItem)
                expandPartitionContainer((PartitionContainerTreeItem)node);
            else if(node instanceof TopicContainerTreeItem)
                expandTopicContainer((TopicContainerTreeItem)node);
            else if(node instanceof SubjectContainerTreeItem)
                expandSubjectContainer((SubjectContainerTreeItem)node);
            else if(node instanceof LocalSchemasTreeItem)
                expandLocalSchemas((LocalSchemasTreeItem)node);
            else if(node instanceof TopicTreeItem)
                expandTopic((TopicTreeItem)node);
            else if(node instanceof ConsumerContainerTreeItem)
                expandConsumerContainer((ConsumerContainerTreeItem)node);
            else if(node instanceof ShareGroupContainerTreeItem)
                expandShareGroupContainer((ShareGroupContainerTreeItem)node);
            else if(node instanceof StreamsGroupContainerTreeItem)
                expandStreamsGroupContainer((StreamsGroupContainerTreeItem)node);
            else if(node instanceof ServerConnectionTreeItem)
                expandServerConnection((ServerConnectionTreeItem)node);
            else if(node instanceof SchemaRegistryTreeItem)
                expandSchemaRegistry((SchemaRegistryTreeItem)node);
            else if(node instanceof KafkaConnectTreeItem)
                expandKafkaConnect((KafkaConnectTreeItem)node);
            else if(node instanceof KsqlTreeItem)
                expandKsql((KsqlTreeItem)node);
            else if(node instanceof KafkaConnectPluginContainerTreeItem)
                expandKafkaConnectPluginContainer((KafkaConnectPluginContainerTreeItem)node);
            else if(node instanceof KafkaConnectConnectorContainerTreeItem)
                expandKafkaConnectConnectorContainer((KafkaConnectConnectorContainerTreeItem)node);
            else if(node instanceof KsqlStreamContainerTreeItem)
                expandKsqlStreamContainer((KsqlStreamContainerTreeItem)node);
            else if(node instanceof KsqlTableContainerTreeItem)
                expandKsqlTableContainer((KsqlTableContainerTreeItem)node);
            else if(node instanceof KsqlQueryContainerTreeItem)
                expandKsqlQueryContainer((KsqlQueryContainerTreeItem)node);
        }
        catch(Exception ex) {
            ex.printStackTrace();
            MessageDialog.showExceptionDialog(parentFrame, ex, NLS_STR_BROWSERTREE_ERROR_EXPANDING_TITLE);
        }
        finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Loads the topic's partitions into its partition container. The flag is set before the loop
     * because partitionAdded(parent, ...) ignores containers not marked expanded. It is set after
     * getPartitions, so if the fetch throws, the node stays unloaded and the next expansion tries
     * again. This passes false, while refreshPartitions passes true.
     */
    private void expandPartitionContainer(PartitionContainerTreeItem parent) throws Exception {
        if(parent.isExpanded())
            return;
        Topic topic = (Topic)parent.getUserObject();
        List<Partition> partitions = topic.getPartitions(false);

        parent.setExpanded(true);
        for(Partition partition : partitions) {
            partitionAdded(parent, topic, partition);
        }
    }

    /**
     * Connects if needed, then adds one node per broker through brokerAdded. brokerAdded finds
     * this container again by searching from root for a BrokerContainerTreeItem holding the same
     * connection, and skips brokers already present. The flag is set last, so a failed connect or
     * fetch leaves the node to be loaded on the next expansion.
     */
    void expandBrokerContainer(BrokerContainerTreeItem parent) throws Exception
    {
        if(parent.isExpanded())
            return;
        ServerConnection conn = (ServerConnection)parent.getUserObject();
        if(!conn.isConnected())
            conn.connect();

        List<Broker> brokers = conn.getBrokers(false);
        for(Broker temp : brokers) {
            brokerAdded(temp);
        }
        // With no brokers nothing was added, so the extra structure event is skipped.
        if(brokers.size() > 0)
            ((DefaultTreeModel)getModel()).nodeStructureChanged(parent);

        parent.setExpanded(true);
    }

    /**
     * A topic gets a single child, a partition container holding the same topic. Its partitions
     * load only when that container is expanded, and the flag stops a second container from being
     * added.
     */
    void expandTopic(TopicTreeItem parent) throws Exception
    {
        if(parent.isExpanded())
            return;
        Object temp = parent.getUserObject();
        parent.add(new PartitionContainerTreeItem(this, temp));

        ((DefaultTreeModel)getModel()).nodeStructureChanged(parent);
        parent.setExpanded(true);
    }

    /**
     * Same pattern for a registry: connect if needed, list the subjects with false, and add each
     * through subjectAdded. subjectAdded looks under registriesTreeItem for the
     * SubjectContainerTreeItem holding this registry.
     */
    void expandSubjectContainer(SubjectContainerTreeItem parent) throws Exception
    {
        if(parent.isExpanded())
            return;

        SchemaRegistry schemaRegistry = (SchemaRegistry)parent.getUserObject();
        if(!schemaRegistry.isConnected())
            schemaRegistry.connect();

        List<Subject> subjects = schemaRegistry.getSubjects(false);
        for(Subject temp : subjects) {
            subjectAdded(temp);
        }
        if(!subjects.isEmpty())
            ((DefaultTreeModel)getModel()).nodeStructureChanged(parent);

        parent.setExpanded(true);
    }

    /**
     * Local subjects come from the environment's settings and need no connection. Each goes
     * through localSubjectAdded, which always targets localSchemasTreeItem and skips subjects
     * already shown.
     */
    void expandLocalSchemas(LocalSchemasTreeItem parent) throws Exception
    {
        if(parent.isExpanded())
            return;

        List<LocalSubject> subjects = env.getLocalSchemaSettings().getSubjects();
        for(LocalSubject temp : subjects) {
            localSubjectAdded(temp);
        }
        if(!subjects.isEmpty())
            ((DefaultTreeModel)getModel()).nodeStructureChanged(parent);

        parent.setExpanded(true);
    }

    /**
     * Folders are added before topics because topicAdded places a topic under its folder's node
     * and adds nothing if that folder node is missing. Example: a topic mapped to folder "billing"
     * appears under the "billing" node only because topicFolderAdded created that node first.
     */
    void expandTopicContainer(TopicContainerTreeItem parent) throws Exception
    {
        if(parent.isExpanded())
            return;

        ServerConnection conn = (ServerConnection)parent.getUserObject();
        if(!conn.isConnected())
            conn.connect();

        List<TopicFolder> folders = conn.getFolders();
        for(TopicFolder temp : folders) {
            topicFolderAdded(temp);
        }

        List<Topic> topics = conn.getTopics(false);
        for(Topic temp : topics) {
            topicAdded(temp);
        }
        if(topics.size() > 0 || folders.size() > 0)
            ((DefaultTreeModel)getModel()).nodeStructureChanged(parent);

        parent.setExpanded(true);
    }

    /**
     * Consumers go through consumerAdded, which can leave out inactive ones depending on a user
     * setting. The container may therefore end with fewer children than consumers listed.
     */
    void expandConsumerContainer(ConsumerContainerTreeItem parent) throws Exception
    {
        if(parent.isExpanded())
            return;

        ServerConnection conn = (ServerConnection)parent.getUserObject();
        if(!conn.isConnected())
            conn.connect();

        List<Consumer> consumers = conn.getConsumers(false);
        for(Consumer temp : consumers) {
            consumerAdded(temp);
        }
        if(consumers.size() > 0)
            ((DefaultTreeModel)getModel()).nodeStructureChanged(parent);

        parent.setExpanded(true);
    }

    /**
     * Lists share groups from the connection without calling connect first, and adds each through
     * shareGroupAdded. refreshShareGroups runs this again after clearing the node and resetting
     * its flag.
     */
    void expandShareGroupContainer(ShareGroupContainerTreeItem parent) throws Exception
    {
        if(parent.isExpanded())
            return;

        ServerConnection connection = (ServerConnection)parent.getUserObject();
        List<ShareGroup> groups = connection.getShareGroups(false);
        for(ShareGroup group : groups) {
            shareGroupAdded(group);
        }

        if(!groups.isEmpty())
            ((DefaultTreeModel)getModel()).nodeStructureChanged(parent);

        parent.setExpanded(true);
    }

    /**
     * Streams-group version of expandShareGroupContainer; refreshStreamsGroups reruns it the same
     * way after clearing the node.
     */
    void expandStreamsGroupContainer(StreamsGroupContainerTreeItem parent) throws Exception
    {
        if(parent.isExpanded())
            return;

        ServerConnection connection = (ServerConnection)parent.getUserObject();
        List<StreamsGroup> groups = connection.getStreamsGroups(false);
        for(StreamsGroup group : groups) {
            streamsGroupAdded(group);
        }

        if(!groups.isEmpty())
            ((DefaultTreeModel)getModel()).nodeStructureChanged(parent);

        parent.setExpanded(true);
    }

    /**
     * Every selection change is forwarded to the main frame, including those made in code by
     * selectTreeNode or move.
     */
    public void valueChanged(TreeSelectionEvent e)
    {
        parentFrame.browserTreeSelectionChanged();
    }

    /**
     * Only makes sure the connection is open; it adds no children and does not set the expanded
     * flag. The broker, topic and consumer containers are added by serverConnectionConnected. It
     * returns false when connecting threw or the main frame's connect returned false, and the
     * favorite lookups then stop quietly.
     */
    private boolean expandServerConnection(ServerConnectionTreeItem parent)
    {
        if(parent.isExpanded()) {
            // Already expanded. Don't do anything
            return true;
        }
        ServerConnection temp = (ServerConnection)parent.getUserObject();
        // Check if the connection is open
        if(!temp.isConnected()) {
            // The connection is not open
            if(false == connectServerConnection(temp)) {
                // We were unable to open the connection. Don't expand
                return false;
            }
        }

        return true;
    }

    /**
     * Registry version of expandServerConnection. The subject container is added by
     * schemaRegistryConnected, so callers still have to check that it exists.
     */
    private boolean expandSchemaRegistry(SchemaRegistryTreeItem parent)
    {
        if(parent.isExpanded()) {
            // Already expanded. Don't do anything
            return true;
        }
        SchemaRegistry temp = (SchemaRegistry)parent.getUserObject();
        // Check if the connection is open
        if(!temp.isConnected()) {
            // The connection is not open
            if(false == connectServerConnection(temp)) {
                // We were unable to open the connection. Don't expand
                return false;
            }
        }

        return true;
    }

    /**
     * Kafka Connect version of expandServerConnection. The connector and plugin containers come
     * from kafkaConnectConnected, not from here.
     */
    private boolean expandKafkaConnect(KafkaConnectTreeItem parent)
    {
        if(parent.isExpanded()) {
            // Already expanded. Don't do anything
            return true;
        }
        KafkaConnect temp = (KafkaConnect)parent.getUserObject();
        // Check if the connection is open
        if(!temp.isConnected()) {
            // The connection is not open
            if(false == connectServerConnection(temp)) {
                // We were unable to open the connection. Don't expand
                return false;
            }
        }

        return true;
    }

    /**
     * Unlike the other server kinds, this also adds the stream, table and query containers itself
     * when the node has none, and sets the flag. It therefore works whether or not ksqlDBConnected
     * ran first, and the child-count check stops a second set being added.
     */
    private boolean expandKsql(KsqlTreeItem parent)
    {
        if(parent.isExpanded()) {
            // Already expanded. Don't do anything
            return true;
        }
        KsqlDB temp = (KsqlDB)parent.getUserObject();
        // Check if the connection is open
        if(!temp.isConnected()) {
            // The connection is not open
            if(false == connectServerConnection(temp)) {
                // We were unable to open the connection. Don't expand
                return false;
            }
        }

        if(parent.getChildCount() == 0) {
            parent.add(new KsqlStreamContainerTreeItem(this, temp));
            parent.add(new KsqlTableContainerTreeItem(this, temp));
            parent.add(new KsqlQueryContainerTreeItem(this, temp));
            ((DefaultTreeModel) getModel()).nodeStructureChanged(parent);
        }
        parent.setExpanded(true);
        return true;
    }

    /**
     * Adds plugin nodes directly instead of going through pluginsAdded, skipping any plugin whose
     * equal object already has a node under this container. The flag is set only after the fetch
     * succeeds.
     */
    void expandKafkaConnectPluginContainer(KafkaConnectPluginContainerTreeItem parent) throws Exception {
        if(parent.isExpanded())
            return;

        KafkaConnect connect = (KafkaConnect)parent.getUserObject();
        if(!connect.isConnected())
            connect.connect();

        List<KafkaConnectPlugin> plugins = connect.getPlugins(false);
        for(KafkaConnectPlugin plugin : plugins) {
            if(findTreeNode(parent, KafkaConnectPluginTreeItem.class, plugin) == null)
                parent.add(new KafkaConnectPluginTreeItem(this, plugin));
        }

        if(!plugins.isEmpty())
            ((DefaultTreeModel)getModel()).nodeStructureChanged(parent);

        parent.setExpanded(true);
    }

    /**
     * Same pattern for ksqlDB queries: connect if needed, fetch with false, and add only queries
     * without an equal node already under the container.
     */
    void expandKsqlQueryContainer(KsqlQueryContainerTreeItem parent) throws Exception {
        if(parent.isExpanded())
            return;

        KsqlDB ksqlDB = (KsqlDB)parent.getUserObject();
        if(!ksqlDB.isConnected())
            ksqlDB.connect();

        List<KsqlQuery> queries = ksqlDB.getQueries(false);
        for(KsqlQuery query : queries) {
            if(findTreeNode(parent, KsqlQueryTreeItem.class, query) == null)
                parent.add(new KsqlQueryTreeItem(this, query));
        }

        if(!queries.isEmpty())
            ((DefaultTreeModel)getModel()).nodeStructureChanged(parent);

        parent.setExpanded(true);
    }


    /**
     * Table version of the ksqlDB container loader; duplicates are detected through user-object
     * equality in findTreeNode.
     */
    void expandKsqlTableContainer(KsqlTableContainerTreeItem parent) throws Exception {
        if(parent.isExpanded())
            return;

        KsqlDB ksqlDB = (KsqlDB)parent.getUserObject();
        if(!ksqlDB.isConnected())
            ksqlDB.connect();

        List<KsqlTable> tables = ksqlDB.getTables(false);
        for(KsqlTable table : tables) {
            if(findTreeNode(parent, KsqlTableTreeItem.class, table) == null)
                parent.add(new KsqlTableTreeItem(this, table));
        }

        if(!tables.isEmpty())
            ((DefaultTreeModel)getModel()).nodeStructureChanged(parent);

        parent.setExpanded(true);
    }

    /**
     * Stream version of the ksqlDB container loader, with the same duplicate check and the flag
     * set last.
     */
    void expandKsqlStreamContainer(KsqlStreamContainerTreeItem parent) throws Exception {
        if(parent.isExpanded())
            return;

        KsqlDB ksqlDB = (KsqlDB)parent.getUserObject();
        if(!ksqlDB.isConnected())
            ksqlDB.connect();

        List<KsqlStream> streams = ksqlDB.getStreams(false);
        for(KsqlStream stream : streams) {
            if(findTreeNode(parent, KsqlStreamTreeItem.class, stream) == null)
                parent.add(new KsqlStreamTreeItem(this, stream));
        }

        if(!streams.isEmpty())
            ((DefaultTreeModel)getModel()).nodeStructureChanged(parent);

        parent.setExpanded(true);
    }

    /**
     * Connector version of the Kafka Connect container loader, with the same duplicate check as
     * the plugin loader.
     */
    void expandKafkaConnectConnectorContainer(KafkaConnectConnectorContainerTreeItem parent) throws Exception {
        if(parent.isExpanded())
            return;

        KafkaConnect connect = (KafkaConnect)parent.getUserObject();
        if(!connect.isConnected())
            connect.connect();

        List<KafkaConnectConnector> connectors = connect.getConnectors(false);
        for(KafkaConnectConnector connector : connectors) {
            if(findTreeNode(parent, KafkaConnectConnectorTreeItem.class, connector) == null)
                parent.add(new KafkaConnectConnectorTreeItem(this, connector));
        }

        if(!connectors.isEmpty())
            ((DefaultTreeModel)getModel()).nodeStructureChanged(parent);

        parent.setExpanded(true);
    }

    /**
     * Toggles the object's connection. A connected object is disconnected and true is returned; an
     * unconnected one is connected through the main frame and that result is returned. Null gives
     * false, and any exception is shown in a dialog and gives false. The expand methods call this
     * only for unconnected objects, so there it always means connect.
     */
    private boolean connectServerConnection(IConnectable temp)
    {
        if(null == temp)
            return false;
        try {
            // Check if we are already connected
            if(temp.isConnected()) {
                // We are already connected. Disconnect
                temp.disconnect();
            }
            else {
                // We are not connected. Connect
                return connect(temp);
            }
        }
        catch(Exception ex) {
            MessageDialog.showExceptionDialog(parentFrame, ex, NLS_STR_SERVERSCONTENTPANEL_ERROR_CONNECTING);
            return false;
        }
        return true;
    }

    /**
     * Every connect started from this tree goes through here to the main frame's connect, and its
     * boolean result is passed back unchanged.
     */
    protected boolean connect(IConnectable temp) throws Exception {
        return parentFrame.connect(temp);
    }

    /**
     * Expands and selects the server group root when it has any child. This depends on the
     * constructor having added the group tree as root's first child.
     */
    protected void initSelection()
    {
        ServersTreeItem servers = (ServersTreeItem)root.getFirstChild();
        if(servers.getChildCount() > 0) {
            expandPath(new TreePath(servers.getPath()));
            setSelectionPath(new TreePath(servers.getPath()));
        }
    }

    /**
     * Selects the node that TreeUtils finds for obj, and does nothing when there is none. Unlike
     * the findTreeNode lookups, no node class is given.
     */
    public void selectTreeObject(Object obj)
    {
        DefaultMutableTreeNode temp = findNode(root, obj);
        if(null != temp) {
            selectTreeNode(temp);
        }
    }

    /**
     * Walks from the registry node to the subject container to the subject node, connecting the
     * registry and loading subjects along the way. It returns false at the first step that fails.
     * The subject container exists only once schemaRegistryConnected has added it.
     */
    public boolean selectSubject(Subject subject) throws Exception
    {
        if(subject == null)
            return false;

        SchemaRegistry schemaRegistry = subject.getSchemaRegistry();
        DefaultMutableTreeNode registryNode = findTreeNode(registriesTreeItem, SchemaRegistryTreeItem.class, schemaRegistry);
        if(!(registryNode instanceof SchemaRegistryTreeItem))
            return false;

        // A failed connect ends the search here; any error dialog comes from
        // connectServerConnection.
        if(!expandSchemaRegistry((SchemaRegistryTreeItem) registryNode))
            return false;

        DefaultMutableTreeNode subjectContainerNode = findTreeNode(registryNode, SubjectContainerTreeItem.class, schemaRegistry);
        if(subjectContainerNode == null)
            return false;

        // Loads subjects only if the container was never loaded; an already loaded container keeps
        // its existing nodes.
        expandSubjectContainer((SubjectContainerTreeItem) subjectContainerNode);

        DefaultMutableTreeNode subjectNode = findTreeNode(subjectContainerNode, SubjectTreeItem.class, subject);
        if(subjectNode == null) {
            // The refresh might have created new objects so we won't find the object we looked for even if it exists
            // So let's look by name instead
            subjectNode = findTreeNodeByName(subjectContainerNode, SubjectTreeItem.class, subject.getSubject());
        }
        if(subjectNode == null)
            return false;

        selectTreeNode(subjectNode);
        return true;
    }

    /**
     * Loads the local subjects if needed, then finds the node by an equal LocalSubject object,
     * falling back to the subject name.
     */
    public boolean selectLocalSubject(LocalSubject subject) throws Exception
    {
        if(subject == null)
            return false;

        expandLocalSchemas(localSchemasTreeItem);

        DefaultMutableTreeNode subjectNode = findTreeNode(localSchemasTreeItem, LocalSubjectTreeItem.class, subject);
        if(subjectNode == null) {
            // The refresh might have created new objects so we won't find the object we looked for even if it exists
            // So let's look by name instead
            subjectNode = findTreeNodeByName(localSchemasTreeItem, LocalSubjectTreeItem.class, subject.getSubject());
        }
        if(subjectNode == null)
            return false;

        selectTreeNode(subjectNode);
        return true;
    }


    /**
     * Static, so it can be used without a tree instance. It delegates entirely to
     * TreeUtils.findTreeNode and passes no node class.
     */
    public static DefaultMutableTreeNode findNode(DefaultMutableTreeNode parent, Object obj)
    {
        return TreeUtils.findTreeNode(parent, obj);
    }
    /**
     * Returns the single selected node, or null when nothing is selected. Several menu actions use
     * it to reach the right-clicked node, which works because showPopup selects that row first.
     */
    DefaultMutableTreeNode getSelectedNode()
    {
        TreePath path = getSelectionModel().getSelectionPath();
        DefaultMutableTreeNode node = null;
        if(null != path)
            node = (DefaultMutableTreeNode)path.getLastPathComponent();
        return node;
    }

    /**
     * Null when nothing is selected or the selected node has no user object.
     */
    public Object getSelectedUserObject()
    {
        DefaultMutableTreeNode node = getSelectedNode();
        if(null != node)
            return node.getUserObject();
        return null;
    }

    /**
     * Counterpart of the registration in the constructor; after this call the tree no longer
     * receives environment callbacks.
     */
    public void close()
    {
        // Remove us as change listener of the settings
        if(null != env)
            env.removeChangeListener(this);
    }

    /**
     * Acts only on the popup-trigger event. The row under the pointer is selected first, so the
     * menu, getSelectedNode and the favorites item all refer to the clicked node.
     */
    public void showPopup(MouseEvent event)
    {
        if(event.isPopupTrigger()) {
            int row = getRowForLocation(event.getX(), event.getY());
            setSelectionInterval(row, row);

            DefaultMutableTreeNode node = null;
            TreePath path = getSelectionModel().getSelectionPath();
            Object userObject = null;
            if(null != path)
                node = (DefaultMutableTreeNode)path.getLastPathComponent();
            if(null != node)
                userObject = node.getUserObject();
            // The top-level registry, Connect, ksqlDB and local schema nodes have no user object but
            // still get a menu. Other nodes without one get none.
            if(null != userObject ||
                    node instanceof RegistriesTreeItem ||
                    node instanceof KafkaConnectClustersTreeItem ||
                    node instanceof KsqlsTreeItem ||
                    node instanceof LocalSchemasTreeItem) {
                buildMenu(userObject, node, event);
            }
        }
    }

    /**
     * Disconnects each connected connection of the right-clicked group. An exception ends the
     * loop, so later connections stay as they are, and the error is shown in a dialog.
     */
    private void disconnectAll()
    {
        try {
            ServerGroup g = (ServerGroup)popupObject;
            for(ServerConnection conn : g.getServerConnections()) {
                if(conn.isConnected())
                    conn.disconnect();
            }
        }
        catch(Exception ex) {
            MessageDialog.showExceptionDialog(parentFrame, ex, NLS_STR_SERVERSCONTENTPANEL_ERROR_CONNECTING);
        }
    }

    /**
     * Connects the group's unconnected connections one by one through connect. A false result is
     * ignored and the loop goes on, while an exception stops it and is shown.
     */
    private void connectAll()
    {
        try {
            ServerGroup g = (ServerGroup)popupObject;
            for(ServerConnection conn : g.getServerConnections()) {
                if(!conn.isConnected())
                    connect(conn);
            }
        }
        catch(Exception ex) {
            MessageDialog.showExceptionDialog(parentFrame, ex, NLS_STR_SERVERSCONTENTPANEL_ERROR_CONNECTING);
        }
    }

    /**
     * The right-clicked group is handed to the main frame as the parent of the new group.
     */
    private void addServerGroup()
    {
        parentFrame.addServerGroup((ServerGroup)popupObject);
    }

    /**
     * The parent is read before deleting so the selection can move to it afterwards. A group
     * without a parent leaves the selection unchanged.
     */
    private void deleteGroup()
    {
        ServerGroup g = (ServerGroup)popupObject;
        ServerGroup parent = g.getParent();
        parentFrame.deleteServerGroup(g);
        if(null != parent)
            selectTreeObject(parent);
    }

    /**
     * Compares the name before and after the main frame's rename. Only when it changed is the
     * selected node, the one right-clicked, refreshed so its label is redrawn.
     */
    private void renameGroup()
    {
        ServerGroup g = (ServerGroup)popupObject;
        String old = g.getName();
        parentFrame.renameServerGroup(g);
        if(!StringUtils.safeEquals(old, g.getName())) {
            ((DefaultTreeModel) getModel()).nodeStructureChanged(getSelectedNode());
        }
    }

    /**
     * Hands the right-clicked group to the main frame, which exports its connections.
     */
    private void exportServerConnections()
    {
        ServerGroup serverGroup = (ServerGroup)popupObject;
        parentFrame.exportServerConnections(serverGroup);
    }

    /**
     * The right-clicked group is the group the imported connections are added to by the main
     * frame.
     */
    private void importServerConnections()
    {
        ServerGroup serverGroup = (ServerGroup)popupObject;
        parentFrame.importServerConnections(serverGroup);
    }

    private void addSchemaRegistry()
    {
        parentFrame.createRegistry();
    }

    private void addKafkaConnect()
    {
        parentFrame.createKafkaConnect();
    }

    private void addKsqlDB()
    {
        parentFrame.createKsqlDB();
    }

    private void addSubject(SchemaRegistry schemaRegistry)
    {
        parentFrame.createSubject(schemaRegistry);
    }

    private void addLocalSubject()
    {
        parentFrame.createLocalSubject();
    }

    /**
     * Opens the main frame's add dialog for the right-clicked group. No node is added here;
     * serverConnectionAdded places one under the connection's group.
     */
    private void addServerConnection()
    {
        parentFrame.addServerDialog((ServerGroup)popupObject);
    }

    /**
     * Disconnects when connected, then always connects again. It returns the connect result, or
     * false for null or any exception, which is shown in a dialog.
     */
    private boolean reconnectServerConnection(IConnectable temp)
    {
        if(null == temp)
            return false;
        try {
            // Check if we are already connected
            if(temp.isConnected()) {
                // We are already connected. Disconnect
                temp.disconnect();

            }
            return connect(temp);
        }
        catch(Exception ex) {
            MessageDialog.showExceptionDialog(parentFrame, ex, NLS_STR_SERVERSCONTENTPANEL_ERROR_CONNECTING);
            return false;
        }
    }

    private void exportServerConnection(ServerConnection temp)
    {
        parentFrame.exportServerConnection(temp);
    }

    /**
     * Refuses while the source is connected by throwing a localized message, which the catch shows
     * in the error dialog. After cloning it selects the clone's node, which happens only if a node
     * for it already exists.
     */
    private boolean cloneServerConnection(ServerConnection temp)
    {
        if(null == temp)
            return false;
        try {
            // Check if we are already connected
            if(temp.isConnected()) {
                throw new Exception(I18NHelper.getUIString("browsertree_please_disconnect_first"));
            }
            else {
                // We are not connected. Clone
                ServerConnection conn = temp.cloneConnection();
                selectTreeObject(conn);
                return true;
            }
        }
        catch(Exception ex) {
            MessageDialog.showExceptionDialog(parentFrame, ex, NLS_STR_SERVERSCONTENTPANEL_ERROR_CONNECTING);
            return false;
        }
    }

    /**
     * The delete actions hand the right-clicked object to the main frame. The node goes away only
     * through the matching deleted or removed callback, which calls objectDeleted.
     */
    private void deleteSubject()
    {
        parentFrame.deleteSubject((Subject)popupObject);
    }

    private void deleteLocalSubject()
    {
        parentFrame.deleteLocalSubject((LocalSubject)popupObject);
    }

    private void deleteSchemaRegistry()
    {
        parentFrame.deleteSchemaRegistry((SchemaRegistry)popupObject);
    }

    private void deleteKafkaConnect()
    {
        parentFrame.deleteKafkaConnect((KafkaConnect)popupObject);
    }

    private void deleteKsqlDB()
    {
        parentFrame.deleteKsqlDB((KsqlDB)popupObject);
    }

    private void deleteServerConnection()
    {
        parentFrame.deleteServerConnection((ServerConnection)popupObject);
    }

    /**
     * Adds a node for the group, then recursively its child groups, then its connections, so
     * subgroups come before connections. The group node is attached to its parent before
     * recursing, so findNode from root can already reach a connection when
     * serverConnectionConnected runs for it here. Example: a group with two subgroups and three
     * connections gets five children, the subgroups first.
     */
    private void addGroup(ServerGroup group, DefaultMutableTreeNode parent) {
        ServersTreeItem serversTreeItem = new ServersTreeItem(group);
        parent.add(serversTreeItem);
        for(ServerGroup temp : group.getChildGroups()) {
            addGroup(temp, serversTreeItem);
        }
        for(ServerConnection serverConnection : group.getServerConnections()) {
            addServerConnection(serverConnection, serversTreeItem);
            if(serverConnection.isConnected())
                serverConnectionConnected(serverConnection);
        }
        ((DefaultTreeModel) getModel()).nodeStructureChanged(parent);
    }

    /**
     * The new connection node has no children; its containers are added only when it connects.
     */
    private void addServerConnection(ServerConnection temp, DefaultMutableTreeNode parent)
    {
        ServerConnectionTreeItem newItem = new ServerConnectionTreeItem(temp);
        parent.add(newItem);
    }
    
    /**
     * Adds the broker, topic and consumer containers, plus share-group and streams-group
     * containers when the cluster version supports them. This happens only when the node has no
     * children, so a repeated callback adds nothing. serverConnectionDisconnected clears the
     * children, so the next connect adds fresh containers. The node is marked expanded because its
     * children are now present.
     */
    public void serverConnectionConnected(ServerConnection temp)
    {
        BrowserTreeItem parent = (BrowserTreeItem)findNode(root, temp);
        if(null != parent) {
            if(parent.getChildCount() <= 0) {
                parent.add(new BrokerContainerTreeItem(this, temp));
                parent.add(new TopicContainerTreeItem(this, temp));
                parent.add(new ConsumerContainerTreeItem(this, temp));
                if(temp.getVersion().supportsShareGroups())
                    parent.add(new ShareGroupContainerTreeItem(this, temp));
                if(temp.getVersion().supportsStreamsGroups())
                    parent.add(new StreamsGroupContainerTreeItem(this, temp));
                ((DefaultTreeModel)getModel()).nodeStructureChanged(parent);
                parent.setExpanded(true);
                revalidate();
                repaint();
            }
        }
    }

    /**
     * Same empty-node guard as serverConnectionConnected, with a single subject container for the
     * registry.
     */
    public void schemaRegistryConnected(SchemaRegistry temp)
    {
        BrowserTreeItem parent = (BrowserTreeItem)findNode(root, temp);
        if(null != parent) {
            if(parent.getChildCount() <= 0) {
                parent.add(new SubjectContainerTreeItem(this, temp));
                ((DefaultTreeModel)getModel()).nodeStructureChanged(parent);
                parent.setExpanded(true);
                revalidate();
                repaint();
            }
        }
    }

    /**
     * Same guard; a Connect cluster gets a connector container followed by a plugin container.
     */
    public void kafkaConnectConnected(KafkaConnect temp)
    {
        BrowserTreeItem parent = (BrowserTreeItem)findNode(root, temp);
        if(null != parent) {
            if(parent.getChildCount() <= 0) {
                parent.add(new KafkaConnectConnectorContainerTreeItem(this, temp));
                parent.add(new KafkaConnectPluginContainerTreeItem(this, temp));
                ((DefaultTreeModel)getModel()).nodeStructureChanged(parent);
                parent.setExpanded(true);
                revalidate();
                repaint();
            }
        }
    }

    /**
     * Adds the three containers when the node is empty. Unlike the other connected callbacks, it
     * fires the change events and sets the flag even when the containers already exist, for
     * example after expandKsql added them.
     */
    public void ksqlDBConnected(KsqlDB temp)
    {
        BrowserTreeItem node = (BrowserTreeItem) findNode(root, temp);
        if(null != node) {
            if(node.getChildCount() == 0) {
                node.add(new KsqlStreamContainerTreeItem(this, temp));
                node.add(new KsqlTableContainerTreeItem(this, temp));
                node.add(new KsqlQueryContainerTreeItem(this, temp));
            }
            ((DefaultTreeModel)getModel()).nodeChanged(node);
            ((DefaultTreeModel)getModel()).nodeStructureChanged(node);
            node.setExpanded(true);
        }
        revalidate();
        repaint();
    }

    public void brokerDeleted(Broker temp)
    {
        objectDeleted(temp);
    }
    /**
     * Finds the broker container for the broker's connection anywhere under root, and adds a node
     * unless an equal broker already has one. Nothing happens when the container does not exist,
     * as before the connection has connected.
     */
    public void brokerAdded(Broker temp)
    {
        ServerConnection conn = temp.getServerConnection();
        DefaultMutableTreeNode parent = findTreeNode(root, BrokerContainerTreeItem.class, conn);
        if(null != parent) {
            // An empty container cannot hold a duplicate, so the search is skipped. Otherwise
            // findTreeNode looks for an equal user object under the container. The structure event
            // fires even when nothing was added.
            boolean wasEmpty = parent.getChildCount() < 1;
            if(wasEmpty || findTreeNode(parent, BrokerTreeItem.class, temp) == null) {
                BrokerTreeItem newItem = new BrokerTreeItem(this, temp);
                parent.add(newItem);
            }
            ((DefaultTreeModel)getModel()).nodeStructureChanged(parent);
        }
    }

    public void subjectDeleted(Subject temp)
    {
        objectDeleted(temp);
    }

    /**
     * Searches only under registriesTreeItem, where every subject container lives, for the
     * container holding the subject's registry.
     */
    public void subjectAdded(Subject temp)
    {
        SchemaRegistry schemaRegistry = temp.getSchemaRegistry();
        DefaultMutableTreeNode parent = findTreeNode(registriesTreeItem, SubjectContainerTreeItem.class, schemaRegistry);
        if(null != parent) {
            boolean wasEmpty = parent.getChildCount() < 1;
            if(wasEmpty || findTreeNode(parent, SubjectTreeItem.class, temp) == null) {
                SubjectTreeItem newItem = new SubjectTreeItem(this, temp);
                parent.add(newItem);
            }
            ((DefaultTreeModel)getModel()).nodeStructureChanged(parent);
        }
    }

    public void localSubjectDeleted(LocalSubject temp)
    {
        objectDeleted(temp);
    }

    /**
     * Always adds under the fixed local schemas node, even before it was first expanded.
     * expandLocalSchemas later skips any subject already present.
     */
    public void localSubjectAdded(LocalSubject temp)
    {
        DefaultMutableTreeNode parent = localSchemasTreeItem;
        boolean wasEmpty = parent.getChildCount() < 1;
        if(wasEmpty || findTreeNode(parent, LocalSubjectTreeItem.class, temp) == null) {
            LocalSubjectTreeItem newItem = new LocalSubjectTreeItem(this, temp);
            parent.add(newItem);
        }
        ((DefaultTreeModel)getModel()).nodeStructureChanged(parent);
    }

    public void topicDeleted(Topic temp)
    {
        objectDeleted(temp);
    }
    
    /**
     * Moves the topic's node under the folder's node, or back under the connection's topic
     * container when target is null. The topic and the folder are both found by user object from
     * root.
     */
    public void topicMoved(TopicFolder target, Topic topic)
    {
        DefaultMutableTreeNode mover = findNode(root, topic);
        
        // The topic may have no node, for example when its container was never expanded; move
        // then does nothing.
        DefaultMutableTreeNode oldParent = null == mover ? null : (DefaultMutableTreeNode)mover.getParent();
        if(null != target) {
            DefaultMutableTreeNode newParent = findNode(root, target);
            move(mover, newParent, oldParent);
        }
        else {
            DefaultMutableTreeNode newParent = findTreeNode(root, TopicContainerTreeItem.class, topic.getServerConnection());
            move(mover, newParent, oldParent);
        }
    }

    /**
     * Adds a topic under its connection's topic container, or under a folder inside it when the
     * connection's parent-folder map names one. The duplicate check searches the whole container
     * subtree breadth first, folders included, so a topic already filed in a folder is not added
     * again at the top. If the named folder or its node is missing, no node is added and no event
     * fires.
     */
    public void topicAdded(Topic temp)
    {
        ServerConnection conn = temp.getServerConnection();
        DefaultMutableTreeNode parent = findTreeNode(root, TopicContainerTreeItem.class, conn);
        if(null != parent) {
            boolean wasEmpty = parent.getChildCount() < 1;
            if(wasEmpty || findTreeNode(parent, TopicTreeItem.class, temp) == null) {
                TopicTreeItem newItem = new TopicTreeItem(this, temp, true);
                // See if this topic should belong to a folder
                String parentName = conn.getParentFolders().get(temp.getName());
                // The map is keyed by topic name; a value that allWhitespace accepts puts the
                // topic directly under the container.
                if(StringUtils.allWhitespace(parentName)) {
                    // Add directly to this node
                    parent.add(newItem);
                    ((DefaultTreeModel) getModel()).nodeStructureChanged(parent);
                }
                else {
                    // Find the folder belonging to this name
                    TopicFolder parentTopicFolder = conn.findTopicFolder(parentName);
                    if(null != parentTopicFolder) {
                        // Add item to that folder
                        DefaultMutableTreeNode parent2 = findTreeNode(parent, TopicFolderTreeItem.class, parentTopicFolder);
                        if(null != parent2) {
                            parent2.add(newItem);
                            ((DefaultTreeModel) getModel()).nodeStructureChanged(parent2);
                        }
                    }
                }
            }
        }
    }

    public void consumerDeleted(Consumer temp)
    {
        objectDeleted(temp);
    }

    /**
     * Adds a consumer only if it has no node yet and it is either active or the
     * "show_inactive_in_browser" setting is on. Hidden consumers are just skipped, and the
     * container still fires a structure event.
     */
    public void consumerAdded(Consumer temp)
    {
        ServerConnection conn = temp.getServerConnection();

        DefaultMutableTreeNode parent = findTreeNode(root, ConsumerContainerTreeItem.class, conn);
        if(null != parent) {
            boolean wasEmpty = parent.getChildCount() < 1;
            if( (wasEmpty || findTreeNode(parent, ConsumerTreeItem.class, temp) == null) &&
                (temp.isActive() || showInactiveConsumers())) {
                ConsumerTreeItem newItem = new ConsumerTreeItem(this, temp);
                parent.add(newItem);
            }
            ((DefaultTreeModel)getModel()).nodeStructureChanged(parent);
        }
    }

    @Override
    public void shareGroupDeleted(ShareGroup group) {
        objectDeleted(group);
    }

    /**
     * No empty-container shortcut here; the structure event fires only when a node was actually
     * added.
     */
    @Override
    public void shareGroupAdded(ShareGroup group) {
        ServerConnection connection = group.getServerConnection();
        DefaultMutableTreeNode parent = findTreeNode(root, ShareGroupContainerTreeItem.class, connection);
        if(parent != null && findTreeNode(parent, ShareGroupTreeItem.class, group) == null) {
            parent.add(new ShareGroupTreeItem(this, group));
            ((DefaultTreeModel)getModel()).nodeStructureChanged(parent);
        }
    }

    @Override
    public void streamsGroupDeleted(StreamsGroup group) {
        objectDeleted(group);
    }

    /**
     * Streams-group version of shareGroupAdded, with the same duplicate check and event only on an
     * actual add.
     */
    @Override
    public void streamsGroupAdded(StreamsGroup group) {
        ServerConnection connection = group.getServerConnection();
        DefaultMutableTreeNode parent = findTreeNode(root, StreamsGroupContainerTreeItem.class, connection);
        if(parent != null && findTreeNode(parent, StreamsGroupTreeItem.class, group) == null) {
            parent.add(new StreamsGroupTreeItem(this, group));
            ((DefaultTreeModel)getModel()).nodeStructureChanged(parent);
        }
    }

    /**
     * Read on every call, so a changed setting affects consumers added afterwards; existing nodes
     * are not filtered again.
     */
    private boolean showInactiveConsumers() {
        return env.getUserSettings().getBooleanSetting("show_inactive_in_browser");
    }



    /**
     * Registries are appended without a duplicate check as nodes with no children; the subject
     * container comes when the registry connects.
     */
    public void schemaRegistryAdded(SchemaRegistry temp)
    {
        SchemaRegistryTreeItem newItem = new SchemaRegistryTreeItem(temp);
        registriesTreeItem.add(newItem);
        ((DefaultTreeModel)getModel()).nodeStructureChanged(registriesTreeItem);
    }

    /**
     * Appended under the fixed Connect container without a duplicate check; its containers come
     * from kafkaConnectConnected.
     */
    public void kafkaConnectAdded(KafkaConnect temp)
    {
        KafkaConnectTreeItem newItem = new KafkaConnectTreeItem(temp);
        connectsTreeItem.add(newItem);
        ((DefaultTreeModel)getModel()).nodeStructureChanged(connectsTreeItem);
    }

    /**
     * Appended under the fixed ksqlDB container; its containers come from ksqlDBConnected or
     * expandKsql.
     */
    public void ksqlDBAdded(KsqlDB temp)
    {
        KsqlTreeItem newItem = new KsqlTreeItem(temp);
        ksqlsTreeItem.add(newItem);
        ((DefaultTreeModel)getModel()).nodeStructureChanged(ksqlsTreeItem);
    }

    /**
     * Removal delegates to objectDeleted, which drops the node found for the object along with its
     * subtree.
     */
    public void schemaRegistryRemoved(SchemaRegistry temp)
    {
        objectDeleted(temp);
    }

    public void kafkaConnectRemoved(KafkaConnect temp)
    {
        objectDeleted(temp);
    }

    public void ksqlDBRemoved(KsqlDB temp)
    {
        objectDeleted(temp);
    }


    /**
     * Finds the plugin container for the plugin's Connect cluster from root and adds a node unless
     * an equal plugin is already shown; nothing happens before the container exists.
     */
    public void pluginsAdded(KafkaConnectPlugin temp)
    {
        KafkaConnect connect = temp.getKafkaConnect();

        DefaultMutableTreeNode parent = findTreeNode(root, KafkaConnectPluginContainerTreeItem.class, connect);
        if(null != parent) {
            boolean wasEmpty = parent.getChildCount() < 1;
            if(wasEmpty || findTreeNode(parent, KafkaConnectPluginTreeItem.class, temp) == null) {
                KafkaConnectPluginTreeItem newItem = new KafkaConnectPluginTreeItem(this, temp);
                parent.add(newItem);
            }
            ((DefaultTreeModel)getModel()).nodeStructureChanged(parent);
        }
    }

    public void pluginsDeleted(KafkaConnectPlugin temp)
    {
        objectDeleted(temp);
    }

    /**
     * Connector version of pluginsAdded, keyed on the connector's Connect cluster.
     */
    public void connectorsAdded(KafkaConnectConnector temp)
    {
        KafkaConnect connect = temp.getKafkaConnect();

        DefaultMutableTreeNode parent = findTreeNode(root, KafkaConnectConnectorContainerTreeItem.class, connect);
        if(null != parent) {
            boolean wasEmpty = parent.getChildCount() < 1;
            if(wasEmpty || findTreeNode(parent, KafkaConnectConnectorTreeItem.class, temp) == null) {
                KafkaConnectConnectorTreeItem newItem = new KafkaConnectConnectorTreeItem(this, temp);
                parent.add(newItem);
            }
            ((DefaultTreeModel)getModel()).nodeStructureChanged(parent);
        }
    }

    public void connectorsDeleted(KafkaConnectConnector temp)
    {
        objectDeleted(temp);
    }


    /**
     * Finds the stream container of the stream's ksqlDB server and adds a node unless an equal
     * stream is already there.
     */
    public void ksqlStreamAdded(KsqlStream temp)
    {
        KsqlDB ksqlDB = temp.getKsqlDB();

        DefaultMutableTreeNode parent = findTreeNode(root, KsqlStreamContainerTreeItem.class, ksqlDB);
        if(null != parent) {
            boolean wasEmpty = parent.getChildCount() < 1;
            if(wasEmpty || findTreeNode(parent, KsqlStreamTreeItem.class, temp) == null) {
                KsqlStreamTreeItem newItem = new KsqlStreamTreeItem(this, temp);
                parent.add(newItem);
            }
            ((DefaultTreeModel)getModel()).nodeStructureChanged(parent);
        }
    }

    public void ksqlStreamDeleted(KsqlStream temp) {
        objectDeleted(temp);
    }

    /**
     * Table version of ksqlStreamAdded.
     */
    public void ksqlTableAdded(KsqlTable temp)
    {
        KsqlDB ksqlDB = temp.getKsqlDB();

        DefaultMutableTreeNode parent = findTreeNode(root, KsqlTableContainerTreeItem.class, ksqlDB);
        if(null != parent) {
            boolean wasEmpty = parent.getChildCount() < 1;
            if(wasEmpty || findTreeNode(parent, KsqlTableTreeItem.class, temp) == null) {
                KsqlTableTreeItem newItem = new KsqlTableTreeItem(this, temp);
                parent.add(newItem);
            }
            ((DefaultTreeModel)getModel()).nodeStructureChanged(parent);
        }
    }

    public void ksqlTableDeleted(KsqlTable temp) {
        objectDeleted(temp);
    }

    /**
     * Query version of ksqlStreamAdded.
     */
    public void ksqlQueryAdded(KsqlQuery temp)
    {
        KsqlDB ksqlDB = temp.getKsqlDB();

        DefaultMutableTreeNode parent = findTreeNode(root, KsqlQueryContainerTreeItem.class, ksqlDB);
        if(null != parent) {
            boolean wasEmpty = parent.getChildCount() < 1;
            if(wasEmpty || findTreeNode(parent, KsqlQueryTreeItem.class, temp) == null) {
                KsqlQueryTreeItem newItem = new KsqlQueryTreeItem(this, temp);
                parent.add(newItem);
            }
            ((DefaultTreeModel)getModel()).nodeStructureChanged(parent);
        }
    }

    public void ksqlQueryDeleted(KsqlQuery temp) {
        objectDeleted(temp);
    }

    /**
     * Appends a childless node under the node of the connection's group, which is found from root
     * by user object.
     */
    public void serverConnectionAdded(ServerConnection temp)
    {
        ServerGroup g = temp.getServerGroup();
        ServersTreeItem servers = (ServersTreeItem)findNode(root, g);
        addServerConnection(temp, servers);
        ((DefaultTreeModel)getModel()).nodeStructureChanged(servers);
    }

    public void serverConnectionRemoved(ServerConnection temp)
    {
        objectDeleted(temp);
    }

    /**
     * The new group is appended after the parent's existing children, connections included,
     * whereas addGroup puts subgroups first. Nothing happens when the parent group has no node.
     */
    public void serverGroupAdded(ServerGroup temp)
    {
        ServerGroup parent = temp.getParent();
        DefaultMutableTreeNode parentNode = findNode(root, parent);
        if(null != parentNode) {
            ServersTreeItem t = new ServersTreeItem(temp);
            parentNode.add(t);
            ((DefaultTreeModel)getModel()).nodeStructureChanged(parentNode);
        }
    }

    public void topicFolderRemoved(TopicFolder temp)
    {
        objectDeleted(temp);
    }
    /**
     * Adds a folder node under the connection's topic container unless an equal folder is already
     * shown there.
     */
    public void topicFolderAdded(TopicFolder temp)
    {
        ServerConnection conn = temp.getServerConnection();
        DefaultMutableTreeNode parent = findTreeNode(root, TopicContainerTreeItem.class, conn);
        if(null != parent && findTreeNode(parent, TopicFolderTreeItem.class, temp) == null) {
            TopicFolderTreeItem newItem = new TopicFolderTreeItem(this, temp);
            parent.add(newItem);
        }
        ((DefaultTreeModel)getModel()).nodeStructureChanged(parent);
    }

    public void serverGroupRemoved(ServerGroup temp)
    {
        objectDeleted(temp);
    }

    /**
     * Looks up the group's node, the target group's node and the current parent, then lets move
     * reattach and select it.
     */
    public void serverGroupMoved(ServerGroup target,
                                 ServerGroup group)
    {
        DefaultMutableTreeNode mover = findNode(root, group);
        DefaultMutableTreeNode newParent = findNode(root, target);
        DefaultMutableTreeNode oldParent = (DefaultMutableTreeNode)mover.getParent();
        move(mover, newParent, oldParent);
    }

    /**
     * Detaches mover from its old parent and appends it as the last child of the new parent,
     * firing a structure event on each. It then expands the new parent so the moved node is
     * visible and selects the node through TreeUtils. When newParent is null the node is removed
     * but not reattached.
     */
    private void move(DefaultMutableTreeNode mover,
                      DefaultMutableTreeNode newParent,
                      DefaultMutableTreeNode oldParent)
    {
        if(mover != null) {
            if(null != oldParent) {
                oldParent.remove(mover);
                ((DefaultTreeModel) getModel()).nodeStructureChanged(oldParent);
            }
            if(null != newParent) {
                // DefaultMutableTreeNode.add would itself detach a node from an old parent;
                // removing it first lets the old parent fire its own structure event.
                newParent.add(mover);
                ((DefaultTreeModel) getModel()).nodeStructureChanged(newParent);
                expandPath(new TreePath(newParent.getPath()));
            }
            TreeUtils.setSelectedNode(this, mover);
        }
    }

    public void serverConnectionMoved(ServerGroup target,
                                      ServerConnection serverConnection)
    {
        DefaultMutableTreeNode mover = findNode(root, serverConnection);
        DefaultMutableTreeNode newParent = findNode(root, target);
        DefaultMutableTreeNode oldParent = (DefaultMutableTreeNode)mover.getParent();

        move(mover, newParent, oldParent);
    }

    /**
     * Removes the node that TreeUtils finds for the object, and with it that node's whole subtree;
     * the parent's structure event redraws it. Nothing happens when no node matches or the node
     * has no parent.
     */
    public void objectDeleted(Object temp)
    {
        DefaultMutableTreeNode deletedNode = findNode(root, temp);
        if(null != deletedNode) {
            DefaultMutableTreeNode parent = (DefaultMutableTreeNode)deletedNode.getParent();
            if(null != parent) {
                parent.remove(deletedNode);
                ((DefaultTreeModel)getModel()).nodeStructureChanged(parent);
            }
        }
    }

    /**
     * Drops all container nodes and clears the expanded flag, so the node looks as if it was never
     * opened. This empty state is what lets serverConnectionConnected add fresh containers on the
     * next connect.
     */
    public void serverConnectionDisconnected(ServerConnection temp)
    {
        DefaultMutableTreeNode node = findNode(root, temp);
        if(null != node) {
            node.removeAllChildren();
            ((DefaultTreeModel)getModel()).nodeStructureChanged(node);
            if(node instanceof BrowserTreeItem)
                ((BrowserTreeItem)node).setExpanded(false);
        }
        revalidate();
        repaint();
    }

    /**
     * Registry version of serverConnectionDisconnected; the next schemaRegistryConnected adds a
     * new subject container.
     */
    public void schemaRegistryDisconnected(SchemaRegistry temp)
    {
        DefaultMutableTreeNode node = findNode(root, temp);
        if(null != node) {
            node.removeAllChildren();
            ((DefaultTreeModel)getModel()).nodeStructureChanged(node);
            if(node instanceof BrowserTreeItem)
                ((BrowserTreeItem)node).setExpanded(false);
        }
        revalidate();
        repaint();
    }

    /**
     * Connect-cluster version; emptying the node lets kafkaConnectConnected add both containers
     * again.
     */
    public void kafkaConnectDisconnected(KafkaConnect temp)
    {
        DefaultMutableTreeNode node = findNode(root, temp);
        if(null != node) {
            node.removeAllChildren();
            ((DefaultTreeModel)getModel()).nodeStructureChanged(node);
            if(node instanceof BrowserTreeItem)
                ((BrowserTreeItem)node).setExpanded(false);
        }
        revalidate();
        repaint();
    }

    /**
     * ksqlDB version; emptying the node lets ksqlDBConnected or expandKsql add the three
     * containers again.
     */
    public void ksqlDBDisconnected(KsqlDB temp)
    {
        DefaultMutableTreeNode node = findNode(root, temp);
        if(null != node) {
            node.removeAllChildren();
            ((DefaultTreeModel)getModel()).nodeStructureChanged(node);
            if(node instanceof BrowserTreeItem)
                ((BrowserTreeItem)node).setExpanded(false);
        }
        revalidate();
        repaint();
    }

    /**
     * Finds the topic's partition container anywhere under root; the private overload ignores a
     * missing container or one not yet loaded.
     */
    public void partitionAdded(Topic topic, Partition partition) {
        DefaultMutableTreeNode parent = findTreeNode(root, PartitionContainerTreeItem.class, topic);
        partitionAdded(parent, topic, partition);
    }

    /**
     * Removes only a partition node found under the topic's own partition container; a missing
     * container or node is ignored.
     */
    public void partitionDeleted(Topic topic, Partition partition) {
        DefaultMutableTreeNode parent = findTreeNode(root, PartitionContainerTreeItem.class, topic);
        if(null != parent) {
            DefaultMutableTreeNode deletedNode = findTreeNode(parent, PartitionTreeItem.class, partition);
            if(deletedNode != null) {
                parent.remove(deletedNode);
                ((DefaultTreeModel) getModel()).nodeStructureChanged(parent);
            }
        }
    }

    /**
     * Adds nothing to a container that was never expanded, since expandPartitionContainer loads
     * every partition at once. This keeps callbacks from half-filling an unloaded node, and an
     * existing equal partition is not added twice.
     */
    private void partitionAdded(DefaultMutableTreeNode parent, Topic topic, Partition partition) {
        if(null != parent && parent instanceof BrowserTreeItem) {
            if(!((BrowserTreeItem)parent).isExpanded())
                return;
            if(findTreeNode(parent, PartitionTreeItem.class, partition) == null) {
                PartitionTreeItem newItem = new PartitionTreeItem(this, topic, partition);
                parent.add(newItem);
                ((DefaultTreeModel) getModel()).nodeStructureChanged(parent);
            }
        }
    }

    
    /**
     * Breadth-first search from start, start included, for the first node whose user object equals
     * userObject and whose class is exactly klass; subclasses do not match. The class filter
     * separates nodes that share a user object. Example: a connection node and its three
     * containers hold one ServerConnection, and passing TopicContainerTreeItem.class returns the
     * topic container. Matching uses equals, so an equal reloaded model object still finds the old
     * node.
     */
    @SuppressWarnings("unused")
    public DefaultMutableTreeNode findTreeNode(DefaultMutableTreeNode start, Class klass, Object userObject) {
        DefaultMutableTreeNode temp = null;
        Enumeration nodes = start.breadthFirstEnumeration();
        while(nodes.hasMoreElements()) {
            temp = (DefaultMutableTreeNode)nodes.nextElement();
            
            Object userObj = temp.getUserObject();
            if(userObj != null && userObj.equals(userObject) && temp.getClass().equals(klass)) {
                return temp;
            }
        }
        return null;
    }

    /**
     * Every menu shown by this tree passes through here, so the favorites item is always the last
     * entry before the menu opens at the pointer.
     */
    @SuppressWarnings("UseBulkOperation")
    private void showPopupMenu(JPopupMenu popMenu, MouseEvent event)
    {
        addFavoriteMenuItem(popMenu);

        popMenu.show(this, event.getX(), event.getY());
    }

    /**
     * Adds the favorites item only when the selected, right-clicked object can be a favorite. The
     * favorites node is built now and captured by the action, so a click adds the object seen when
     * the menu opened.
     */
    private void addFavoriteMenuItem(JPopupMenu popMenu)
    {
        FavoritesNode node = getFavoritesNode();
        if(node == null) {
            return;
        }

        // Separate the favorite item from the other menu items
        if(popMenu.getComponentCount() > 0)
            popMenu.addSeparator();

        JMenuItem addFavoriteItem = new JMenuItem(I18NHelper.getUIString("browsertree_popup_add_favorite_bar"), node.getIcon());
        addFavoriteItem.addActionListener(ev -> parentFrame.addFavoriteToBar(node));
        popMenu.add(addFavoriteItem);
    }

    /**
     * Stores the user object in popupObject and builds one menu, chosen by the first branch whose
     * node class, and often also user-object class, matches. Node kinds with no branch get no
     * menu. Top-level containers offer an add action, servers offer connect, reconnect and delete,
     * containers offer refresh, and objects their own actions.
     */
    @SuppressWarnings({"SpellCheckingInspection", "unused"})
    private void buildMenu(Object userObject, DefaultMutableTreeNode node, MouseEvent event)
    {
        popupObject = userObject;
        if(node instanceof RegistriesTreeItem) {
            JPopupMenu popMenu = new JPopupMenu();

            JMenuItem addItem = new JMenuItem(I18NHelper.getUIString("browsertree_popup_addschemaregistry"));
            addItem.addActionListener(ev -> addSchemaRegistry());
            popMenu.add(addItem);

            showPopupMenu(popMenu, event);
        }
        else if(node instanceof LocalSchemasTreeItem) {
            JPopupMenu popMenu = new JPopupMenu();

            JMenuItem addItem = new JMenuItem(I18NHelper.getUIString("browsertree_popup_addsubject"));
            addItem.addActionListener(ev -> addLocalSubject());
            popMenu.add(addItem);

            showPopupMenu(popMenu, event);
        }
        else if(node instanceof KafkaConnectClustersTreeItem) {
            JPopupMenu popMenu = new JPopupMenu();

            JMenuItem addItem = new JMenuItem(I18NHelper.getUIString("browsertree_popup_addkafkaconnect"));
            addItem.addActionListener(ev -> addKafkaConnect());
            popMenu.add(addItem);

            showPopupMenu(popMenu, event);
        }
        else if(node instanceof KsqlsTreeItem) {
            JPopupMenu popMenu = new JPopupMenu();

            JMenuItem addItem = new JMenuItem(I18NHelper.getUIString("browsertree_popup_addksqldb"));
            addItem.addActionListener(ev -> addKsqlDB());
            popMenu.add(addItem);

            showPopupMenu(popMenu, event);
        }
        else if(node instanceof ServerConnectionTreeItem && userObject instanceof ServerConnection) {
            ServerConnection temp = (ServerConnection)userObject;
            JPopupMenu popMenu = new JPopupMenu();
            JMenuItem deleteConnectionItem = new JMenuItem(I18NHelper.getUIString("browsertree_popup_deleteconnection"));
            deleteConnectionItem.addActionListener(ev -> deleteServerConnection());
            // The label shows the state when the menu opened, while connectServerConnection
            // decides whether to connect or disconnect from the state at click time.
            JMenuItem connectConnectionItem = temp.isConnected() ?
                    new JMenuItem(I18NHelper.getUIString("browsertree_popup_disconnectconnection")) :
                    new JMenuItem(I18NHelper.getUIString("browsertree_popup_connectconnection"));
            connectConnectionItem.addActionListener(ev -> connectServerConnection((ServerConnection) popupObject));
            JMenuItem exportConnectionItem = new JMenuItem(I18NHelper.getUIString("browsertree_popup_exportconnection"));
            exportConnectionItem.addActionListener(ev -> exportServerConnection((ServerConnection) popupObject));
            JMenuItem reconnectConnectionItem = new JMenuItem(I18NHelper.getUIString("browsertree_popup_reconnectconnection"));
            reconnectConnectionItem.addActionListener(ev -> reconnectServerConnection((ServerConnection) popupObject));
            // Reconnect is enabled only while connected, because reconnectServerConnection would
            // otherwise just connect.
            reconnectConnectionItem.setEnabled(temp.isConnected());
            JMenuItem cloneConnectionItem = new JMenuItem(I18NHelper.getUIString("browsertree_popup_cloneconnection"));
            cloneConnectionItem.addActionListener(ev -> cloneServerConnection ((ServerConnection) popupObject));
            JMenuItem scriptItem = new JMenuItem(I18NHelper.getUIString("mainmenu_tools_kafka_cli_scripts"));
            scriptItem.addActionListener(ev -> parentFrame.generateScriptGenerators(ScriptGeneratorContext.forCluster((ServerConnection) popupObject)));

            popMenu.add(cloneConnectionItem);
            popMenu.add(deleteConnectionItem);
            popMenu.add(exportConnectionItem);
            popMenu.add(scriptItem);
            popMenu.addSeparator();
            popMenu.add(connectConnectionItem);
            popMenu.add(reconnectConnectionItem);

            showPopupMenu(popMenu, event);
        }
        else if(node instanceof SubjectContainerTreeItem && userObject instanceof SchemaRegistry) {
            JPopupMenu popMenu = new JPopupMenu();

            SchemaRegistry temp = (SchemaRegistry)userObject;
            JMenuItem addItem = new JMenuItem(I18NHelper.getUIString("browsertree_popup_addsubject"));
            addItem.addActionListener(ev -> addSubject(temp));
            popMenu.add(addItem);

            showPopupMenu(popMenu, event);
        }
        else if(node instanceof SubjectTreeItem && userObject instanceof Subject) {
            JPopupMenu popMenu = new JPopupMenu();

            JMenuItem deleteItem = new JMenuItem(I18NHelper.getUIString("browsertree_popup_deletesubject"));
            deleteItem.addActionListener(ev -> deleteSubject());
            popMenu.add(deleteItem);

            showPopupMenu(popMenu, event);
        }
        else if(node instanceof LocalSubjectTreeItem && userObject instanceof LocalSubject) {
            JPopupMenu popMenu = new JPopupMenu();

            JMenuItem deleteItem = new JMenuItem(I18NHelper.getUIString("browsertree_popup_deletesubject"));
            deleteItem.addActionListener(ev -> deleteLocalSubject());
            popMenu.add(deleteItem);

            showPopupMenu(popMenu, event);
        }
        else if(node instanceof SchemaRegistryTreeItem && userObject instanceof SchemaRegistry) {
            SchemaRegistry temp = (SchemaRegistry)userObject;
            JPopupMenu popMenu = new JPopupMenu();
            JMenuItem connectConnectionItem = temp.isConnected() ?
                    new JMenuItem(I18NHelper.getUIString("browsertree_popup_disconnectconnection")) :
                    new JMenuItem(I18NHelper.getUIString("browsertree_popup_connectconnection"));
            connectConnectionItem.addActionListener(ev -> connectServerConnection((SchemaRegistry) popupObject));
            JMenuItem reconnectConnectionItem = new JMenuItem(I18NHelper.getUIString("browsertree_popup_reconnectconnection"));
            reconnectConnectionItem.addActionListener(ev -> reconnectServerConnection((SchemaRegistry) popupObject));
            reconnectConnectionItem.setEnabled(temp.isConnected());
            JMenuItem deleteItem = new JMenuItem(I18NHelper.getUIString("browsertree_popup_deleteschemaregistry"));
            deleteItem.addActionListener(ev -> deleteSchemaRegistry());
            popMenu.add(connectConnectionItem);
            popMenu.add(reconnectConnectionItem);
            popMenu.add(deleteItem);
            showPopupMenu(popMenu, event);
        }
        else if(node instanceof KafkaConnectTreeItem && userObject instanceof KafkaConnect) {
            KafkaConnect temp = (KafkaConnect)userObject;
            JPopupMenu popMenu = new JPopupMenu();
            JMenuItem connectConnectionItem = temp.isConnected() ?
                    new JMenuItem(I18NHelper.getUIString("browsertree_popup_disconnectconnection")) :
                    new JMenuItem(I18NHelper.getUIString("browsertree_popup_connectconnection"));
            connectConnectionItem.addActionListener(ev -> connectServerConnection((KafkaConnect) popupObject));
            JMenuItem reconnectConnectionItem = new JMenuItem(I18NHelper.getUIString("browsertree_popup_reconnectconnection"));
            reconnectConnectionItem.addActionListener(ev -> reconnectServerConnection((KafkaConnect) popupObject));
            reconnectConnectionItem.setEnabled(temp.isConnected());
            JMenuItem deleteItem = new JMenuItem(I18NHelper.getUIString("browsertree_popup_deletekafkaconnect"));
            deleteItem.addActionListener(ev -> deleteKafkaConnect());
            popMenu.add(connectConnectionItem);
            popMenu.add(reconnectConnectionItem);
            popMenu.add(deleteItem);
            showPopupMenu(popMenu, event);
        }
        else if(node instanceof KsqlTreeItem && userObject instanceof KsqlDB) {
            KsqlDB temp = (KsqlDB)userObject;
            JPopupMenu popMenu = new JPopupMenu();
            JMenuItem connectConnectionItem = temp.isConnected() ?
                    new JMenuItem(I18NHelper.getUIString("browsertree_popup_disconnectconnection")) :
                    new JMenuItem(I18NHelper.getUIString("browsertree_popup_connectconnection"));
            connectConnectionItem.addActionListener(ev -> connectServerConnection((KsqlDB) popupObject));
            JMenuItem reconnectConnectionItem = new JMenuItem(I18NHelper.getUIString("browsertree_popup_reconnectconnection"));
            reconnectConnectionItem.addActionListener(ev -> reconnectServerConnection((KsqlDB) popupObject));
            reconnectConnectionItem.setEnabled(temp.isConnected());
            JMenuItem deleteItem = new JMenuItem(I18NHelper.getUIString("browsertree_popup_deleteksqldb"));
            deleteItem.addActionListener(ev -> deleteKsqlDB());
            popMenu.add(connectConnectionItem);
            popMenu.add(reconnectConnectionItem);
            popMenu.add(deleteItem);
            showPopupMenu(popMenu, event);
        }
        else if(node instanceof KafkaConnectPluginContainerTreeItem && userObject instanceof KafkaConnect) {
            JPopupMenu popMenu = new JPopupMenu();
            JMenuItem refreshItem = new JMenuItem(I18NHelper.getUIString("commonui_refresh"));
            refreshItem.addActionListener(ev -> refreshKafkaConnectPlugins());
            popMenu.add(refreshItem);
            showPopupMenu(popMenu, event);
        }
        else if(node instanceof KafkaConnectConnectorContainerTreeItem && userObject instanceof KafkaConnect) {
            JPopupMenu popMenu = new JPopupMenu();
            JMenuItem refreshItem = new JMenuItem(I18NHelper.getUIString("commonui_refresh"));
            refreshItem.addActionListener(ev -> refreshKafkaConnectConnectors());
            popMenu.add(refreshItem);
            showPopupMenu(popMenu, event);
        }
        else if(node instanceof KafkaConnectPluginTreeItem && userObject instanceof KafkaConnectPlugin) {
            // These leaf objects have no actions of their own; the menu holds only the favorites
            // item, when there is one.
            showPopupMenu(new JPopupMenu(), event);
        }
        else if(node instanceof KafkaConnectConnectorTreeItem && userObject instanceof KafkaConnectConnector) {
            showPopupMenu(new JPopupMenu(), event);
        }
        else if(node instanceof KsqlStreamTreeItem && userObject instanceof KsqlStream) {
            showPopupMenu(new JPopupMenu(), event);
        }
        else if(node instanceof KsqlTableTreeItem && userObject instanceof KsqlTable) {
            showPopupMenu(new JPopupMenu(), event);
        }
        else if(node instanceof KsqlQueryTreeItem && userObject instanceof KsqlQuery) {
            showPopupMenu(new JPopupMenu(), event);
        }
        else if(node instanceof BrokerContainerTreeItem) {
            // No user-object check here: the container's user object is its ServerConnection,
            // which refreshBrokers casts from popupObject.
            JPopupMenu popMenu = new JPopupMenu();
            JMenuItem refreshItem = new JMenuItem(I18NHelper.getUIString("commonui_refresh"));
            refreshItem.addActionListener(ev -> refreshBrokers());
            popMenu.add(refreshItem);
            showPopupMenu(popMenu, event);
        }
        else if(node instanceof BrokerTreeItem && userObject instanceof Broker) {
            JPopupMenu popMenu = new JPopupMenu();
            JMenuItem pingItem = new JMenuItem(I18NHelper.getUIString("commonui_ping"));
            JMenuItem scriptItem = new JMenuItem(I18NHelper.getUIString("mainmenu_tools_kafka_cli_scripts"));

            pingItem.addActionListener(ev -> pingBroker());
            scriptItem.addActionListener(ev -> parentFrame.generateScriptGenerators(ScriptGeneratorContext.forBrokers(Collections.singletonList((Broker) popupObject))));
            popMenu.add(pingItem);
            popMenu.add(scriptItem);
            showPopupMenu(popMenu, event);
        }
        else if(node instanceof PartitionContainerTreeItem) {
            // The partition container holds its topic, which refreshPartitions casts from
            // popupObject.
            JPopupMenu popMenu = new JPopupMenu();
            JMenuItem refreshItem = new JMenuItem(I18NHelper.getUIString("commonui_refresh"));
            refreshItem.addActionListener(ev -> refreshPartitions());
            popMenu.add(refreshItem);
            showPopupMenu(popMenu, event);
        }
        else if(node instanceof TopicContainerTreeItem) {
            // popupObject is the connection here; refreshTopics, createTopic and createTopicFolder
            // all cast it to ServerConnection.
            JPopupMenu popMenu = new JPopupMenu();
            JMenuItem refreshItem = new JMenuItem(I18NHelper.getUIString("commonui_refresh"));
            refreshItem.addActionListener(ev -> refreshTopics());
            popMenu.add(refreshItem);
            JMenuItem createItem = new JMenuItem(I18NHelper.getUIString("commonui_create_topic"));
            createItem.addActionListener(ev -> createTopic());
            popMenu.add(createItem);
            JMenuItem createFolderItem = new JMenuItem(I18NHelper.getUIString("commonui_create_folder"));
            createFolderItem.addActionListener(ev -> createTopicFolder());
            popMenu.add(createFolderItem);
            showPopupMenu(popMenu, event);
        }
        else if(node instanceof ConsumerTreeItem) {
            // The consumer in popupObject is used both for deletion and as the single-element
            // script context.
            JPopupMenu popMenu = new JPopupMenu();
            JMenuItem deleteItem = new JMenuItem(I18NHelper.getUIString("commonui_delete"));
            JMenuItem scriptItem = new JMenuItem(I18NHelper.getUIString("mainmenu_tools_kafka_cli_scripts"));

            deleteItem.addActionListener(ev -> deleteConsumer());
            scriptItem.addActionListener(ev -> parentFrame.generateScriptGenerators(ScriptGeneratorContext.forConsumers(Collections.singletonList((Consumer) popupObject))));
            popMenu.add(deleteItem);
            popMenu.add(scriptItem);
            showPopupMenu(popMenu, event);
        }
        else if(node instanceof ShareGroupTreeItem && userObject instanceof ShareGroup) {
            JPopupMenu popMenu = new JPopupMenu();
            JMenuItem deleteItem = new JMenuItem(I18NHelper.getUIString("commonui_delete"));
            JMenuItem scriptItem = new JMenuItem(I18NHelper.getUIString("mainmenu_tools_kafka_cli_scripts"));

            deleteItem.addActionListener(ev -> deleteShareGroup());
            scriptItem.addActionListener(ev -> parentFrame.generateScriptGenerators(ScriptGeneratorContext.forShareGroups(Collections.singletonList((ShareGroup) popupObject))));
            popMenu.add(deleteItem);
            popMenu.add(scriptItem);
            showPopupMenu(popMenu, event);
        }
        else if(node instanceof StreamsGroupTreeItem && userObject instanceof StreamsGroup) {
            JPopupMenu popMenu = new JPopupMenu();
            JMenuItem deleteItem = new JMenuItem(I18NHelper.getUIString("commonui_delete"));
            JMenuItem scriptItem = new JMenuItem(I18NHelper.getUIString("mainmenu_tools_kafka_cli_scripts"));

            deleteItem.addActionListener(ev -> deleteStreamsGroup());
            scriptItem.addActionListener(ev -> parentFrame.generateScriptGenerators(ScriptGeneratorContext.forStreamsGroups(Collections.singletonList((StreamsGroup) popupObject))));
            popMenu.add(deleteItem);
            popMenu.add(scriptItem);
            showPopupMenu(popMenu, event);
        }
        else if(node instanceof ConsumerContainerTreeItem) {
            JPopupMenu popMenu = new JPopupMenu();
            JMenuItem refreshItem = new JMenuItem(I18NHelper.getUIString("commonui_refresh"));
            refreshItem.addActionListener(ev -> refreshConsumers());
            popMenu.add(refreshItem);
            showPopupMenu(popMenu, event);
        }
        else if(node instanceof ShareGroupContainerTreeItem) {
            JPopupMenu popMenu = new JPopupMenu();
            JMenuItem refreshItem = new JMenuItem(I18NHelper.getUIString("commonui_refresh"));
            refreshItem.addActionListener(ev -> refreshShareGroups());
            popMenu.add(refreshItem);
            showPopupMenu(popMenu, event);
        }
        else if(node instanceof StreamsGroupContainerTreeItem) {
            JPopupMenu popMenu = new JPopupMenu();
            JMenuItem refreshItem = new JMenuItem(I18NHelper.getUIString("commonui_refresh"));
            refreshItem.addActionListener(ev -> refreshStreamsGroups());
            popMenu.add(refreshItem);
            showPopupMenu(popMenu, event);
        }
        else if(node instanceof TopicTreeItem) {
            // Every topic action reads the topic from popupObject and passes it to the matching
            // main-frame method.
            JPopupMenu popMenu = new JPopupMenu();
            JMenuItem importItem = new JMenuItem(I18NHelper.getUIString("asyncdatapanel_importbutton_tooltip"));
            JMenuItem exportItem = new JMenuItem(I18NHelper.getUIString("asyncdatapanel_exportbutton_tooltip"));
            JMenuItem generateDataItem = new JMenuItem(I18NHelper.getUIString("generatedatadialog_title"));
            JMenuItem findMessagesItem = new JMenuItem(I18NHelper.getUIString("finddialog_title"));
            JMenuItem deleteItem = new JMenuItem(I18NHelper.getUIString("commonui_delete"));
            JMenuItem deleteRecordsItem = new JMenuItem(I18NHelper.getUIString("deleterecordsdialog_delete_button"));
            JMenuItem scriptItem = new JMenuItem(I18NHelper.getUIString("mainmenu_tools_kafka_cli_scripts"));

            importItem.addActionListener(ev -> importMessages());
            popMenu.add(importItem);
            exportItem.addActionListener(ev -> exportMessages());
            popMenu.add(exportItem);
            generateDataItem.addActionListener(ev -> generateData());
            popMenu.add(generateDataItem);
            findMessagesItem.addActionListener(ev -> findMessages());
            popMenu.add(findMessagesItem);
            deleteItem.addActionListener(ev -> deleteTopic());
            popMenu.add(deleteItem);
            deleteRecordsItem.addActionListener(ev -> deleteRecordsFromTopic());
            popMenu.add(deleteRecordsItem);
            scriptItem.addActionListener(ev -> parentFrame.generateScriptGenerators(ScriptGeneratorContext.forTopics(Collections.singletonList((Topic) popupObject))));
            popMenu.add(scriptItem);

            showPopupMenu(popMenu, event);
        }
        else if(node instanceof PartitionTreeItem) {
            JPopupMenu popMenu = new JPopupMenu();
            JMenuItem deleteRecordsItem = new JMenuItem(I18NHelper.getUIString("deleterecordsdialog_delete_button"));;
            deleteRecordsItem.addActionListener(ev -> deleteRecordsFromPartition());
            popMenu.add(deleteRecordsItem);
            showPopupMenu(popMenu, event);
        }
        else if(node instanceof TopicFolderTreeItem) {
            JPopupMenu popMenu = new JPopupMenu();
            JMenuItem deleteItem = new JMenuItem(I18NHelper.getUIString("commonui_delete"));;
            deleteItem.addActionListener(ev -> deleteTopicFolder());
            popMenu.add(deleteItem);
            JMenuItem renameItem = new JMenuItem(I18NHelper.getUIString("commonui_rename"));;
            renameItem.addActionListener(ev -> renameTopicFolder());
            popMenu.add(renameItem);
            showPopupMenu(popMenu, event);
        }
        else if(node instanceof ServersTreeItem) {
            // Every group action casts popupObject to ServerGroup. The separators split the menu
            // into adding a connection, group management, import/export, and connecting.
            JPopupMenu popMenu = new JPopupMenu();
            JMenuItem exportConnectionsItem = new JMenuItem(I18NHelper.getUIString("browsertree_popup_exportconnections"));
            exportConnectionsItem.addActionListener(ev -> exportServerConnections());
            JMenuItem importConnectionsItem = new JMenuItem(I18NHelper.getUIString("browsertree_popup_importconnections"));
            importConnectionsItem.addActionListener(ev -> importServerConnections());
            JMenuItem addConnectionItem = new JMenuItem(I18NHelper.getUIString("browsertree_popup_addconnection"));
            addConnectionItem.addActionListener(ev -> addServerConnection());
            JMenuItem addGroupItem = new JMenuItem(I18NHelper.getUIString("browsertree_popup_add_group"));
            addGroupItem.addActionListener(e -> addServerGroup());
            JMenuItem deleteGroupItem = new JMenuItem(I18NHelper.getUIString(NLS_STR_ADDSERVERDIALOG_DELETE_GROUP));
            deleteGroupItem.addActionListener(ev -> deleteGroup());
            JMenuItem renameGroupItem = new JMenuItem(I18NHelper.getUIString(NLS_STR_ADDSERVERDIALOG_RENAME_GROUP));
            renameGroupItem.addActionListener(e -> renameGroup());
            JMenuItem disconnectAllItem = new JMenuItem(I18NHelper.getUIString(NLS_STR_ADDSERVERDIALOG_DISCONNECT_ALL));
            disconnectAllItem.addActionListener(ev -> disconnectAll());
            JMenuItem connectAllItem = new JMenuItem(I18NHelper.getUIString(NLS_STR_ADDSERVERDIALOG_CONNECT_ALL));
            connectAllItem.addActionListener(ev -> connectAll());
            popMenu.add(addConnectionItem);
            popMenu.addSeparator();
            popMenu.add(addGroupItem);
            popMenu.add(deleteGroupItem);
            popMenu.add(renameGroupItem);
            popMenu.addSeparator();
            popMenu.add(importConnectionsItem);
            popMenu.add(exportConnectionsItem);
            popMenu.addSeparator();
            popMenu.add(connectAllItem);
            popMenu.add(disconnectAllItem);
            showPopupMenu(popMenu, event);
        }
    }

    /**
     * The reload is skipped when the main frame reports that nothing was deleted. Errors from the
     * reload are shown in a dialog owned by this tree.
     */
    private void deleteConsumer()
    {
        Consumer consumer = (Consumer)popupObject;
        try {
            // Reloading fires the deleted event that takes the node out, as the list panel's refresh does.
            if(parentFrame.deleteConsumer(consumer))
                consumer.getServerConnection().getConsumers(true);
        }
        catch(Exception ex) {
            MessageDialog.showExceptionDialog(this, ex, NLS_STR_BROWSERTREE_ERROR_REFRESHING);
        }
    }

    /**
     * Share-group version of deleteConsumer: reload with true only after a reported deletion,
     * errors shown in a dialog.
     */
    private void deleteShareGroup() {
        ShareGroup group = (ShareGroup)popupObject;
        try {
            if(parentFrame.deleteShareGroup(group))
                group.getServerConnection().getShareGroups(true);
        }
        catch(Exception ex) {
            MessageDialog.showExceptionDialog(this, ex, NLS_STR_BROWSERTREE_ERROR_REFRESHING);
        }
    }

    /**
     * Streams-group version of deleteConsumer, following the same order of delete, then reload.
     */
    private void deleteStreamsGroup() {
        StreamsGroup group = (StreamsGroup)popupObject;
        try {
            if(parentFrame.deleteStreamsGroup(group))
                group.getServerConnection().getStreamsGroups(true);
        }
        catch(Exception ex) {
            MessageDialog.showExceptionDialog(this, ex, NLS_STR_BROWSERTREE_ERROR_REFRESHING);
        }
    }

    /**
     * The topic list is reloaded only when the main frame reports that the topic was deleted.
     */
    private void deleteTopic()
    {
        Topic topic = (Topic)popupObject;
        if(parentFrame.deleteTopic(topic)) {
            try {
                // Reloading fires the topic deleted event that takes the topic out of the views.
                topic.getServerConnection().getTopics(true);
            }
            catch(Exception ex) {
                MessageDialog.showExceptionDialog(this, ex, NLS_STR_BROWSERTREE_ERROR_REFRESHING);
            }
        }
    }

    @SuppressWarnings("SpellCheckingInspection")
    private void deleteRecordsFromTopic()
    {
        Topic topic = (Topic)popupObject;
        parentFrame.deleteRecords(topic);
    }

    private void importMessages() {
        parentFrame.importData((Topic)popupObject);
    }

    private void exportMessages() {
        parentFrame.export((Topic)popupObject, null);
    }

    private void generateData() {
        parentFrame.generateData((Topic)popupObject, null);
    }

    private void findMessages() {
        parentFrame.find((Topic)popupObject, null);
    }

    @SuppressWarnings("SpellCheckingInspection")
    private void deleteRecordsFromPartition()
    {
        Partition partition = (Partition)popupObject;
        parentFrame.deleteRecords(partition);
    }


    /**
     * On success it reloads the connection's topics through refreshTopics, which reads the same
     * popupObject.
     */
    private void createTopic()
    {
        ServerConnection conn = (ServerConnection)popupObject;
        if(parentFrame.createTopic(conn))
            refreshTopics();
    }

    /**
     * The folder node is not touched here; removal depends on topicFolderRemoved being called.
     */
    private void deleteTopicFolder()
    {
        TopicFolder folder = (TopicFolder)popupObject;
        parentFrame.deleteTopicFolder(folder);
    }

    /**
     * The new folder node is not added here; topicFolderAdded does that under the connection's
     * topic container.
     */
    private void createTopicFolder()
    {
        ServerConnection conn = (ServerConnection)popupObject;
        parentFrame.addTopicFolder(conn);
    }

    /**
     * Same before-and-after name check as renameGroup; only a changed name refreshes the selected
     * folder node.
     */
    private void renameTopicFolder()
    {
        TopicFolder topicFolder = (TopicFolder)popupObject;
        String oldName = topicFolder.getName();
        parentFrame.renameTopicFolder(topicFolder);
        if(!StringUtils.safeEquals(oldName, topicFolder.getName())) {
            ((DefaultTreeModel) getModel()).nodeStructureChanged(getSelectedNode());
        }
    }

    /**
     * Passes true to reload from the server. No nodes are touched here, so the tree changes only
     * through whatever add and delete callbacks the reload produces.
     */
    private void refreshTopics()
    {
        try {
            ServerConnection conn = (ServerConnection)popupObject;
            conn.getTopics(true);
        }
        catch(Exception ex) {
            MessageDialog.showExceptionDialog(this, ex, NLS_STR_BROWSERTREE_ERROR_REFRESHING);
        }
    }

    /**
     * Consumer version of refreshTopics; the tree changes only through the resulting callbacks.
     */
    private void refreshConsumers()
    {
        try {
            ServerConnection conn = (ServerConnection)popupObject;
            conn.getConsumers(true);
        }
        catch(Exception ex) {
            MessageDialog.showExceptionDialog(this, ex, NLS_STR_BROWSERTREE_ERROR_REFRESHING);
        }
    }

    /**
     * Rebuilds the container itself: reload, clear its children, reset the flag so
     * expandShareGroupContainer does not return early, then load again. The container is taken
     * from the selection, which showPopup set to the right-clicked node.
     */
    private void refreshShareGroups()
    {
        try {
            ShareGroupContainerTreeItem parent = (ShareGroupContainerTreeItem)getSelectedNode();
            ServerConnection connection = (ServerConnection)popupObject;

            connection.getShareGroups(true);
            parent.removeAllChildren();
            parent.setExpanded(false);
            expandShareGroupContainer(parent);
            ((DefaultTreeModel)getModel()).nodeStructureChanged(parent);
        }
        catch(Exception ex) {
            MessageDialog.showExceptionDialog(this, ex, NLS_STR_BROWSERTREE_ERROR_REFRESHING);
        }
    }

    /**
     * Streams-group version of refreshShareGroups, with the same order of reload, clear, reset
     * flag, expand.
     */
    private void refreshStreamsGroups() {
        try {
            StreamsGroupContainerTreeItem parent = (StreamsGroupContainerTreeItem)getSelectedNode();
            ServerConnection connection = (ServerConnection)popupObject;

            connection.getStreamsGroups(true);
            parent.removeAllChildren();
            parent.setExpanded(false);
            expandStreamsGroupContainer(parent);
            ((DefaultTreeModel)getModel()).nodeStructureChanged(parent);
        }
        catch(Exception ex) {
            MessageDialog.showExceptionDialog(this, ex, NLS_STR_BROWSERTREE_ERROR_REFRESHING);
        }
    }

    /**
     * Reloads brokers with true; nodes change only through brokerAdded and brokerDeleted.
     */
    private void refreshBrokers()
    {
        try {
            ServerConnection conn = (ServerConnection)popupObject;
            conn.getBrokers(true);
        }
        catch(Exception ex) {
            MessageDialog.showExceptionDialog(this, ex, NLS_STR_BROWSERTREE_ERROR_REFRESHING);
        }
    }

    /**
     * Hands the right-clicked broker to the main frame's ping action.
     */
    private void pingBroker() {
        parentFrame.pingBroker((Broker) popupObject);
    }

    /**
     * popupObject is the topic held by the partition container; partition nodes change only
     * through the partition callbacks.
     */
    private void refreshPartitions()
    {
        try {
            Topic parent = (Topic)popupObject;
            parent.getPartitions(true);
        }
        catch(Exception ex) {
            MessageDialog.showExceptionDialog(this, ex, NLS_STR_BROWSERTREE_ERROR_REFRESHING);
        }
    }

    /**
     * Reloads plugins with true; nodes change only through pluginsAdded and pluginsDeleted.
     */
    private void refreshKafkaConnectPlugins() {
        try {
            KafkaConnect connect = (KafkaConnect)popupObject;
            connect.getPlugins(true);
        }
        catch(Exception ex) {
            MessageDialog.showExceptionDialog(this, ex, NLS_STR_BROWSERTREE_ERROR_REFRESHING);
        }
    }

    /**
     * Reloads connectors with true; nodes change only through connectorsAdded and
     * connectorsDeleted.
     */
    private void refreshKafkaConnectConnectors() {
        try {
            KafkaConnect connect = (KafkaConnect)popupObject;
            connect.getConnectors(true);
        }
        catch(Exception ex) {
            MessageDialog.showExceptionDialog(this, ex, NLS_STR_BROWSERTREE_ERROR_REFRESHING);
        }
    }

    /**
     * Offsets are not shown in this tree, so both offset callbacks do nothing.
     */
    public void offsetAdded(Consumer consumer, ConsumerOffset temp)
    {
    }
    public void offsetDeleted(Consumer consumer, ConsumerOffset temp)
    {
    }


    /**
     * Favorites node for the current selection, or null when the selected object cannot be a
     * favorite.
     */
    public FavoritesNode getFavoritesNode() {
        return getFavoritesNode(getSelectedUserObject());
    }

    /**
     * Two kinds of object can become favorites: a FavoritesDatabaseObject, whose type and
     * user-object string are copied, and a ConsumerGroup, through its favorite type and string.
     * The node is built with a null first argument and the object's toString() as its text.
     * Anything else gives null, which hides the favorites menu item.
     */
    private FavoritesNode getFavoritesNode(Object temp) {
        if (temp instanceof FavoritesDatabaseObject) {
            FavoritesDatabaseObject obj = (FavoritesDatabaseObject)temp;
            return new FavoritesNode(null, obj.getType(), obj.getUserObject(), obj.toString());
        }
        else if (temp instanceof ConsumerGroup) {
            ConsumerGroup obj = (ConsumerGroup)temp;
            return new FavoritesNode(null, obj.getFavoriteType(), obj.getFavoriteUserObject(), obj.toString());
        }
        return null;
    }

    /**
     * Dispatches on the favorite's numeric type: 15 to the local-subject lookup, 7 to registries,
     * 11 and 12 to Kafka Connect, and 8 to 10 to ksqlDB. Every other type goes to the Kafka
     * cluster lookup, which acts only on the types it checks.
     */
    public void selectFavorite(FavoritesNode node) throws Exception {
        if(node.getType() == 15) {
            selectFavoriteLocalSubject(node);
        }
        else if(node.getType() == 7) {
            selectFavoriteSchemaRegistry(node);
        }
        else if(node.getType() == 11 ||
                node.getType() == 12) {
            selectFavoriteKafkaConnect(node);
        }
        else if(node.getType() == 8 ||
                node.getType() == 9 ||
                node.getType() == 10) {
            selectFavoriteKsqlDB(node);
        }
        else {
            selectFavoriteKafka(node);
        }
    }

    /**
     * The stored string is split by a StringTokenizer whose delimiter set is the '#' character, so
     * any run of '#' separates tokens. The first token is the registry id and the second the
     * subject name. Example: "5###orders-value" finds the registry with id 5, then the subject
     * "orders-value". A failed connect returns quietly, and a missing subject throws a localized
     * error.
     */
    private void selectFavoriteSchemaRegistry(FavoritesNode node) throws Exception {
        String str = node.getUserObject();
        StringTokenizer tok = new StringTokenizer(str, "###");
        DefaultMutableTreeNode registryNode = findServer(tok.nextToken());
        if(!(registryNode instanceof SchemaRegistryTreeItem)) {
            throw new Exception(I18NHelper.getUIString("browsertree_cannot_find_schema_registry"));
        }
        SchemaRegistry conn = (SchemaRegistry)registryNode.getUserObject();

        // expandSchemaRegistry only connects. The subject container exists only if
        // schemaRegistryConnected added it; without it nothing is selected and no error is raised.
        boolean connected = expandSchemaRegistry((SchemaRegistryTreeItem)registryNode);
        if(false == connected)
            return;

        // Only type 7 goes on to a subject; selectFavorite sends no other type to this method.
        if(node.getType() == 7) {
            DefaultMutableTreeNode cont = findTreeNode(registryNode, SubjectContainerTreeItem.class, conn);
            if(null != cont) {
                expandSubjectContainer((SubjectContainerTreeItem)cont);
                String objectName = tok.nextToken();
                DefaultMutableTreeNode subjectNode = findTreeNodeByName(cont, SubjectTreeItem.class, objectName);
                if(null == subjectNode)
                    throw new Exception(I18NHelper.getUIString("browsertree_cannot_find_object"));
                selectTreeNode(subjectNode);
            }
        }
    }

    /**
     * Here the whole user-object string is the subject key, with no id token. A missing subject
     * and a failed selection throw the same localized error.
     */
    private void selectFavoriteLocalSubject(FavoritesNode node) throws Exception {
        LocalSubject subject = env.getLocalSchemaSettings().findSubject(node.getUserObject());
        if(subject == null) {
            throw new Exception(I18NHelper.getUIString("browsertree_cannot_find_object"));
        }
        if(!selectLocalSubject(subject)) {
            throw new Exception(I18NHelper.getUIString("browsertree_cannot_find_object"));
        }
    }

    /**
     * Reads the connection id as the first token and connects through expandServerConnection,
     * returning quietly if that fails. Types 2 and 5 then load the topic container and find the
     * topic by name; type 5 goes on to the partition container and reads the third token as the
     * partition number. Example: "3###orders###1" of type 5 selects partition 1 of topic "orders"
     * on connection 3. Types 4, 3, 13 and 14 use their own containers.
     */
    private void selectFavoriteKafka(FavoritesNode node) throws Exception {
        String str = node.getUserObject();
        StringTokenizer tok = new StringTokenizer(str, "###");
        DefaultMutableTreeNode serverNode = findServer(tok.nextToken());
        if(!(serverNode instanceof ServerConnectionTreeItem)) {
            throw new Exception(I18NHelper.getUIString("browsertree_cannot_find_server"));
        }
        ServerConnection conn = (ServerConnection)serverNode.getUserObject();

        boolean connected = expandServerConnection((ServerConnectionTreeItem)serverNode);
        if(false == connected)
            return;

        // Topic or partition
        if(node.getType() == 2 ||
                node.getType() == 5) {
            // The topic container exists only after serverConnectionConnected has run; without it
            // nothing is selected.
            DefaultMutableTreeNode cont = findTreeNode(serverNode, TopicContainerTreeItem.class, conn);
            if(null != cont) {
                expandTopicContainer((TopicContainerTreeItem)cont);
                String objectName = tok.nextToken();
                // The name lookup searches the container's whole subtree, so topics filed in
                // folders are found too.
                DefaultMutableTreeNode topicNode = findTreeNodeByName(cont, TopicTreeItem.class, objectName);
                if(null == topicNode)
                    throw new Exception(I18NHelper.getUIString("browsertree_cannot_find_object"));

                if(node.getType() == 5) {
                    Topic topic = (Topic) topicNode.getUserObject();
                    // Adds the partition container if this topic node was never expanded.
                    expandTopic ((TopicTreeItem) topicNode);
                    DefaultMutableTreeNode partitionContainerNode = findTreeNode(topicNode, PartitionContainerTreeItem.class, topic);
                    if (null != partitionContainerNode) {
                        String partitionId = tok.nextToken();
                        // A non-numeric token makes parseInt throw to the caller. A partition
                        // whose node cannot be found is skipped without an error.
                        Partition partition = topic.getPartition(Integer.parseInt(partitionId));
                        expandPartitionContainer ((PartitionContainerTreeItem) partitionContainerNode);
                        DefaultMutableTreeNode partitionNode = findTreeNode(partitionContainerNode, PartitionTreeItem.class, partition);
                        if (null != partitionNode) {
                            selectTreeNode (partitionNode);
                        }
                    }
                }
                else
                    selectTreeNode(topicNode);
            }
        }
        // Broker
        if(node.getType() == 4) {
            DefaultMutableTreeNode cont = findTreeNode(serverNode, BrokerContainerTreeItem.class, conn);
            if(null != cont) {
                expandBrokerContainer((BrokerContainerTreeItem) cont);
                String objectName = tok.nextToken();
                DefaultMutableTreeNode objectNode = findTreeNodeByName(cont, BrokerTreeItem.class, objectName);
                if(null == objectNode)
                    throw new Exception(I18NHelper.getUIString("browsertree_cannot_find_object"));
                selectTreeNode(objectNode);
            }
        }

        // Consumer, share or streams group
        if(node.getType() == 3 ||
                node.getType() == 13 ||
                node.getType() == 14) {
            selectFavoriteConsumerGroup(node, serverNode, conn, tok.nextToken());
        }
    }

    /**
     * objectName is the token the caller already read. Each branch loads its container through the
     * matching expand method and throws a localized error when the name is not found; a missing
     * container selects nothing. A consumer hidden by the inactive filter in consumerAdded has no
     * node, so it ends in that error.
     */
    private void selectFavoriteConsumerGroup(FavoritesNode node, DefaultMutableTreeNode serverNode, ServerConnection conn, String objectName) throws Exception {
        if(node.getType() == 3) {
            DefaultMutableTreeNode cont = findTreeNode(serverNode, ConsumerContainerTreeItem.class, conn);
            if (null != cont) {
                expandConsumerContainer ((ConsumerContainerTreeItem) cont);
                DefaultMutableTreeNode objectNode = findTreeNodeByName(cont, ConsumerTreeItem.class, objectName);
                if (null == objectNode)
                    throw new Exception(I18NHelper.getUIString("browsertree_cannot_find_object"));
                selectTreeNode(objectNode);
            }
        }

        if(node.getType() == 13) {
            DefaultMutableTreeNode cont = findTreeNode(serverNode, ShareGroupContainerTreeItem.class, conn);
            if(null != cont) {
                expandShareGroupContainer((ShareGroupContainerTreeItem)cont);
                DefaultMutableTreeNode objectNode = findTreeNodeByName(cont, ShareGroupTreeItem.class, objectName);
                if(null == objectNode)
                    throw new Exception(I18NHelper.getUIString("browsertree_cannot_find_object"));
                selectTreeNode(objectNode);
            }
        }

        if(node.getType() == 14) {
            DefaultMutableTreeNode cont = findTreeNode(serverNode, StreamsGroupContainerTreeItem.class, conn);
            if(null != cont) {
                expandStreamsGroupContainer((StreamsGroupContainerTreeItem)cont);
                DefaultMutableTreeNode objectNode = findTreeNodeByName(cont, StreamsGroupTreeItem.class, objectName);
                if(null == objectNode)
                    throw new Exception(I18NHelper.getUIString("browsertree_cannot_find_object"));
                selectTreeNode(objectNode);
            }
        }
    }

    /**
     * Type 11 finds a plugin by its class name with findKafkaConnectPluginNode, and type 12 finds
     * a connector by node text. expandKafkaConnect only connects, so the containers exist only
     * once kafkaConnectConnected has added them.
     */
    private void selectFavoriteKafkaConnect(FavoritesNode node) throws Exception {
        String str = node.getUserObject();
        StringTokenizer tok = new StringTokenizer(str, "###");
        DefaultMutableTreeNode connectNode = findServer(tok.nextToken());
        if(!(connectNode instanceof KafkaConnectTreeItem)) {
            throw new Exception(I18NHelper.getUIString("browsertree_cannot_find_object"));
        }
        KafkaConnect connect = (KafkaConnect)connectNode.getUserObject();

        boolean connected = expandKafkaConnect((KafkaConnectTreeItem)connectNode);
        if(false == connected)
            return;

        // Plugin
        if(node.getType() == 11) {
            DefaultMutableTreeNode cont = findTreeNode(connectNode, KafkaConnectPluginContainerTreeItem.class, connect);
            if(null != cont) {
                expandKafkaConnectPluginContainer((KafkaConnectPluginContainerTreeItem) cont);
                String className = tok.nextToken();
                DefaultMutableTreeNode objectNode = findKafkaConnectPluginNode(cont, className);
                if(null == objectNode)
                    throw new Exception(I18NHelper.getUIString("browsertree_cannot_find_object"));
                selectTreeNode(objectNode);
            }
        }
        // Connector
        if(node.getType() == 12) {
            DefaultMutableTreeNode cont = findTreeNode(connectNode, KafkaConnectConnectorContainerTreeItem.class, connect);
            if(null != cont) {
                expandKafkaConnectConnectorContainer((KafkaConnectConnectorContainerTreeItem) cont);
                String connectorName = tok.nextToken();
                DefaultMutableTreeNode objectNode = findTreeNodeByName(cont, KafkaConnectConnectorTreeItem.class, connectorName);
                if(null == objectNode)
                    throw new Exception(I18NHelper.getUIString("browsertree_cannot_find_object"));
                selectTreeNode(objectNode);
            }
        }
    }

    /**
     * expandKsql adds the three containers itself when the node has none, so these lookups do not
     * depend on ksqlDBConnected having run. Types 8, 9 and 10 each read the object name as the
     * second token.
     */
    private void selectFavoriteKsqlDB(FavoritesNode node) throws Exception {
        String str = node.getUserObject();
        StringTokenizer tok = new StringTokenizer(str, "###");
        DefaultMutableTreeNode ksqlNode = findServer(tok.nextToken());
        if(!(ksqlNode instanceof KsqlTreeItem)) {
            throw new Exception(I18NHelper.getUIString("browsertree_cannot_find_object"));
        }
        KsqlDB ksqlDB = (KsqlDB)ksqlNode.getUserObject();

        boolean connected = expandKsql((KsqlTreeItem)ksqlNode);
        if(false == connected)
            return;

        // Stream
        if(node.getType() == 8) {
            DefaultMutableTreeNode cont = findTreeNode(ksqlNode, KsqlStreamContainerTreeItem.class, ksqlDB);
            if(null != cont) {
                expandKsqlStreamContainer((KsqlStreamContainerTreeItem) cont);
                String objectName = tok.nextToken();
                DefaultMutableTreeNode objectNode = findTreeNodeByName(cont, KsqlStreamTreeItem.class, objectName);
                if(null == objectNode)
                    throw new Exception(I18NHelper.getUIString("browsertree_cannot_find_object"));
                selectTreeNode(objectNode);
            }
        }
        // Table
        if(node.getType() == 9) {
            DefaultMutableTreeNode cont = findTreeNode(ksqlNode, KsqlTableContainerTreeItem.class, ksqlDB);
            if(null != cont) {
                expandKsqlTableContainer((KsqlTableContainerTreeItem) cont);
                String objectName = tok.nextToken();
                DefaultMutableTreeNode objectNode = findTreeNodeByName(cont, KsqlTableTreeItem.class, objectName);
                if(null == objectNode)
                    throw new Exception(I18NHelper.getUIString("browsertree_cannot_find_object"));
                selectTreeNode(objectNode);
            }
        }
        // Query
        if(node.getType() == 10) {
            DefaultMutableTreeNode cont = findTreeNode(ksqlNode, KsqlQueryContainerTreeItem.class, ksqlDB);
            if(null != cont) {
                expandKsqlQueryContainer((KsqlQueryContainerTreeItem) cont);
                String objectName = tok.nextToken();
                DefaultMutableTreeNode objectNode = findTreeNodeByName(cont, KsqlQueryTreeItem.class, objectName);
                if(null == objectNode)
                    throw new Exception(I18NHelper.getUIString("browsertree_cannot_find_object"));
                selectTreeNode(objectNode);
            }
        }
    }


    /**
     * Breadth-first search for a plugin node whose plugin class name equals className, so plugins
     * are matched by class name rather than by the node's text.
     */
    private DefaultMutableTreeNode findKafkaConnectPluginNode(DefaultMutableTreeNode start, String className) {
        DefaultMutableTreeNode temp = null;
        Enumeration<TreeNode> nodes = start.breadthFirstEnumeration();
        while(nodes.hasMoreElements()) {
            temp = (DefaultMutableTreeNode)nodes.nextElement();

            Object userObj = temp.getUserObject();
            if(temp instanceof KafkaConnectPluginTreeItem && userObj instanceof KafkaConnectPlugin) {
                KafkaConnectPlugin plugin = (KafkaConnectPlugin)userObj;
                if(StringUtils.safeEquals(plugin.getClassName(), className)) {
                    return temp;
                }
            }
        }
        return null;
    }


    /**
     * Selects the node's path and scrolls it into view; by default JTree also makes the path's
     * ancestors visible when it is selected. If the selection is still empty afterwards, it sets
     * and scrolls once more.
     */
    private void selectTreeNode(DefaultMutableTreeNode node) {
        TreePath path = new TreePath(node.getPath());
        setSelectionPath(path);
        scrollPathToVisible(path);
        if(null == getSelectionPath()) {
            setSelectionPath(path);
            scrollPathToVisible(path);
        }
    }

    /**
     * Breadth-first search for the first node of exactly class klass whose toString() equals name.
     * It is used when a favorite or a reloaded model object gives only a name. With duplicate
     * labels the shallowest, then earliest, match wins.
     */
    public DefaultMutableTreeNode findTreeNodeByName(DefaultMutableTreeNode start, @SuppressWarnings("SameParameterValue") Class klass, String name) {
        DefaultMutableTreeNode temp;
        Enumeration<TreeNode> nodes = start.breadthFirstEnumeration();
        while(nodes.hasMoreElements()) {
            temp = (DefaultMutableTreeNode)nodes.nextElement();
            if(temp != null && temp.toString().equals(name) && temp.getClass().equals(klass)) {
                return temp;
            }
        }
        return null;
    }


    /**
     * Parses s as a numeric id, throwing NumberFormatException otherwise, and returns the first
     * node, breadth first, whose user object is a connection, registry, Connect cluster or ksqlDB
     * server with that id. Breadth-first order matters: a connection's containers hold the same
     * ServerConnection one level deeper, so the connection node itself is reached first. Callers
     * then check the node's class and throw when it is the wrong kind.
     */
    private DefaultMutableTreeNode findServer(String s) {
        DefaultMutableTreeNode temp;
        Enumeration<TreeNode> nodes = root.breadthFirstEnumeration();
        long id = Long.parseLong(s);
        while(nodes.hasMoreElements()) {
            temp = (DefaultMutableTreeNode)nodes.nextElement();

            Object userObj = temp.getUserObject();
            if(userObj instanceof ServerConnection) {
                if(((ServerConnection)userObj).getId() == id)
                    return temp;
            }
            else if(userObj instanceof SchemaRegistry) {
                if(((SchemaRegistry)userObj).getId() == id)
                    return temp;
            }
            else if(userObj instanceof KafkaConnect) {
                if(((KafkaConnect)userObj).getId() == id)
                    return temp;
            }
            else if(userObj instanceof KsqlDB) {
                if(((KsqlDB)userObj).getId() == id)
                    return temp;
            }
        }
        return null;
    }

}
