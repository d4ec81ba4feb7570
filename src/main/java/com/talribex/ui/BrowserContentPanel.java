/*
 * Shows, beside the browser tree, a detail view for whichever tree node is selected, switching
 * between named cards of a CardLayout. Tree selection events reach valueChanged, which takes the
 * selected node and its user object and passes them through setSelection to setSelectionInt. That
 * method matches the node class and the user object type in a fixed order, calls showPanel with a
 * card name, and then hands the object to the panel stored in the matching field. showPanel builds
 * each panel the first time its card is asked for, registers it under that name, and reuses it
 * afterwards. Every field stays null until its card is first shown, so a panel must not be touched
 * before showPanel has run for it, and any selection that matches no branch ends on the error card
 * through setError.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.common.KafkaConnect;
import com.talribex.common.KsqlDB;
import com.talribex.common.SchemaRegistry;
import com.talribex.common.servergroup.ServerGroup;
import com.talribex.common.topicfolder.TopicFolder;
import com.talribex.model.Broker;
import com.talribex.model.Consumer;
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

import java.awt.CardLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.kafka.common.GroupType;

/**
 * BrowserContentPanel shows the details of the item selected in the
 * browser tree.
 * 
 */

public class BrowserContentPanel extends JPanel implements TreeSelectionListener
{
	    /**
	     * Card names used both to register panels with the CardLayout and to choose the branch in
	     * showPanel, so each name must be distinct; PANEL_ERROR is the only card added in the
	     * constructor.
	     */
	    protected static final String PANEL_ERROR = "Error";
	    protected static final String PANEL_SERVERS = "Servers";
	    protected static final String PANEL_SERVER = "Server";
	    protected static final String PANEL_SCHEMA_REGISTRIES = "Schema Registries";
	    protected static final String PANEL_SCHEMA_REGISTRY = "Schema Registry";
	    protected static final String PANEL_KAFKA_CONNECTS = "Kafka Connects";
	    protected static final String PANEL_KAFKA_CONNECT = "Kafka Connect";
	    protected static final String PANEL_KSQLDBS = "KsqlDBs";
	    protected static final String PANEL_KSQLDB = "KsqlDB";
	    protected static final String PANEL_KSQL_STREAM = "Ksql Stream";
	    protected static final String PANEL_KSQL_TABLE = "Ksql Table";
	    protected static final String PANEL_KSQL_QUERY = "Ksql Query";
	    protected static final String PANEL_KAFKA_CONNECT_PLUGIN = "Kafka Connect Plugin";
	    protected static final String PANEL_KAFKA_CONNECT_CONNECTOR = "Kafka Connect Connector";
	    protected static final String PANEL_SUBJECT = "Subject";
	    protected static final String PANEL_LOCAL_SUBJECTS = "Local Subjects";
	    protected static final String PANEL_LOCAL_SUBJECT = "Local Subject";
	    protected static final String PANEL_BROKERS = "Brokers";
	    protected static final String PANEL_BROKER = "Broker";
	    protected static final String PANEL_TOPICS = "Topics";
	    protected static final String PANEL_TOPIC = "Topic";
	    protected static final String PANEL_CONSUMERS = "Consumers";
	    protected static final String PANEL_SHARE_GROUPS = "Share Groups";
	    protected static final String PANEL_STREAMS_GROUPS = "Streams Groups";
	    protected static final String PANEL_CONSUMER = "Consumer";
	    protected static final String PANEL_SHARE_GROUP = "Share Group";
	    protected static final String PANEL_STREAMS_GROUP = "Streams Group";
	    protected static final String PANEL_PARTITION = "Partition";
	
	    /**
	     * Source of selection events; valueChanged reads the current selection from this tree's
	     * selection model rather than from the event.
	     */
	    protected BrowserTree browserTree;

	    /**
	     * Passed to almost every panel's constructor, and its getMainFrame result goes to most of
	     * them as well.
	     */
	    protected BrowserPanel browserPanel;
	    /**
	     * Layout of this panel; showPanel and setError switch the visible card by name through it.
	     */
	    protected CardLayout card;

	    /**
	     * Fallback card whose text setError replaces before showing it.
	     */
	    protected JLabel errorLabel;

		/**
		 * Each panel field from here on is null until showPanel first creates it for its card
		 * name, then stays in place for later selections.
		 */
		protected ServersPanel serversPanel;

		protected ServerContentPanel serverPanel;

	    protected SchemaRegistriesPanel schemaRegistriesPanel;
	    protected SchemaRegistryContentPanel schemaRegistryPanel;

	    protected KafkaConnectClustersPanel kafkaConnectClustersPanel;
	    protected KafkaConnectContentPanel kafkaConnectPanel;
	    
	    protected KsqlListPanel ksqlListPanel;
	    protected KsqlContentPanel ksqlDBPanel;
	    protected StreamContentPanel streamPanel;
	    protected KsqlTableContentPanel tablePanel;
	    protected KsqlQueryContentPanel queryPanel;

	    protected KafkaConnectPluginContentPanel kafkaConnectPluginPanel;
	    protected KafkaConnectConnectorContentPanel kafkaConnectConnectorPanel;
	    
	    
	    protected SubjectContentPanel subjectPanel;
	    protected LocalSubjectsContentPanel localSubjectsPanel;
	    protected LocalSubjectContentPanel localSubjectPanel;
	    protected BrokerContentPanel brokerPanel;
	
	    protected BrokersContainerPanel brokersContainerPanel;
	    protected TopicContentPanel topicPanel;
	    protected TopicsContentPanel topicsContentPanel;
	    protected ConsumerContentPanel consumerPanel;
	    protected ConsumersContainerPanel consumersContainerPanel;
	    /**
	     * The share-group and streams-group lists are two instances of one class, told apart by
	     * the GroupType given when showPanel creates them.
	     */
	    protected ConsumerGroupsContainerPanel shareGroupsContainerPanel;
	    protected ConsumerGroupsContainerPanel streamsGroupsContainerPanel;
	    protected ShareGroupContentPanel shareGroupPanel;
	    protected StreamsGroupContentPanel streamsGroupPanel;
	    protected PartitionContentPanel partitionPanel;

	    /**
	     * BrowserContentPanel constructor.
	     *
	     * @param browserPanel
	     *            the BrowserPanel.
	     * 
	     * @param browserTree
	     *            the BrowserTree.
	     *            
	     */
	    
	    public BrowserContentPanel ( final BrowserPanel browserPanel, final BrowserTree browserTree )
	    {
	        // Only the error card exists after construction; all others are added on demand by
	        // showPanel.
	        try
	        {
	            this.browserTree	= browserTree;
	            this.browserPanel	= browserPanel;
	
	            // Register this as a listener for selections on the browser tree
	            browserTree.addTreeSelectionListener ( this );
	
	            // Starts with empty text, so the error card is blank until setError fills it.
	            errorLabel = new JLabel ( "", JLabel.CENTER );
	
	            // Zero gaps, so the visible card fills the whole panel; the layout must be set
	            // before cards are added by name.
	            card = new CardLayout ( 0, 0 );
	            this.setLayout ( card );
	
	            // Being the first component added, the error card is what CardLayout shows before
	            // any selection.
	            this.add ( PANEL_ERROR, errorLabel );
	        }
	        catch ( Exception e )
	        {
	            // Exceptions are only printed, so a failure here leaves the panel without its
	            // listener or layout and no error reaches the caller.
	            e.printStackTrace ();
	        }
	    }

	    private boolean changed()
	    {
	    	return false;
	    }

	    /**
	     * Returns false only when changed reports true and the user picks No in the confirmation
	     * dialog.
	     */
	    boolean canChangeSelection()
	    {
	        if ( changed () )
	        {
	        	// Any answer other than NO_OPTION, including closing the dialog (which yields
	        	// CLOSED_OPTION), lets the selection change go ahead.
	        	int iSelection = MessageDialog.showConfirmDialog ( this, "browsercontentpanel_do_you_want_to_discard_changes", "browsercontentpanel_discard_changes", JOptionPane.YES_NO_OPTION );
	
	            if ( iSelection == JOptionPane.NO_OPTION )
	                return ( false );
	        }

	        return ( true );
	    };

	    /**
	     * Implements TreeSelectionListener
	     */
	    public void valueChanged ( final TreeSelectionEvent event )
	    {
	        // The event object is ignored; the current selection path is read instead, so with
	        // nothing selected node and userObject both stay null.
	        TreePath		treePath	= null;
	        Object			userObject	= null;
	        DefaultMutableTreeNode node = null;
	
	        // The cast below assumes every node in the browser tree is a DefaultMutableTreeNode; a
	        // ClassCastException here is not caught, since it happens before setSelection.
	        treePath = browserTree.getSelectionModel().getSelectionPath();

	        if ( null != treePath )
	            node = ( DefaultMutableTreeNode ) treePath.getLastPathComponent ();

	        if ( null != node )
	            userObject = node.getUserObject ();

	        // With a null node no instanceof test in setSelectionInt matches, so clearing the
	        // selection ends on the error card with the no-selection text.
	        setSelection ( userObject, node );
	    }

	    /**
	     * Set which item should be shown in details
	     */
	    
	    protected void setSelection ( final Object userObject, final DefaultMutableTreeNode node )
	    {
	        // Errors from building or filling a panel are printed and shown in an error dialog; by
	        // then showPanel may already have switched to the new card.
	        try
	        {
	            setSelectionInt(userObject, node);
	        }
	        catch ( Exception ex )
	        {
	            ex.printStackTrace ();
	            MessageDialog.showErrorDialog ( this, ex.getMessage (), "commonui_error" );
	        }
	    }
	    
	    /**
	     * First match wins, so the order of tests matters. Most branches need both the node class
	     * and the user object type; a node whose user object has another type falls through to
	     * later tests and finally to the error card. RegistriesTreeItem,
	     * KafkaConnectClustersTreeItem, KsqlsTreeItem and LocalSchemasTreeItem are matched by node
	     * class alone. For example, a KsqlStreamContainerTreeItem holding a KsqlDB opens the
	     * KsqlDB card on its STREAMS view, not the stream card.
	     */
	    protected void setSelectionInt ( final Object userObject, final DefaultMutableTreeNode node ) throws Exception
	    {
	    	if ( ( node instanceof ServersTreeItem ) && ( userObject instanceof ServerGroup ) )
	    	{
	    		// the list of servers at a certain level in the hierarchy
	    		showPanel ( PANEL_SERVERS );
	    		// Must follow showPanel, which creates serversPanel the first time this card is
	    		// requested.
	    		serversPanel.setGroup ( ( ServerGroup ) userObject );
	    	}
	    	else
	    	if ( ( node instanceof ServerConnectionTreeItem ) && ( userObject instanceof ServerConnection ) )
	    	{
	    		// a single server
	    		showPanel ( PANEL_SERVER );
	    		serverPanel.setServer ( ( ServerConnection ) userObject );
	    	}
	    	else
	    	if (node instanceof RegistriesTreeItem )
	    	{
	    		// the list of schema registries at a certain level in the hierarchy
	    		showPanel ( PANEL_SCHEMA_REGISTRIES );
	    	}
	    	else
	    	if (node instanceof KafkaConnectClustersTreeItem )
	    	{
	    		showPanel ( PANEL_KAFKA_CONNECTS );
	    	}
	    	else
	        if (node instanceof KsqlsTreeItem )
	        {
	            showPanel ( PANEL_KSQLDBS );
	        }
	        else
	    	if ( ( node instanceof SchemaRegistryTreeItem ) && ( userObject instanceof SchemaRegistry ) )
	    	{
	    		showPanel ( PANEL_SCHEMA_REGISTRY );
	    		// The schema registry card is shared with SubjectContainerTreeItem below; the
	    		// second argument picks which view opens, here PROPERTIES and there SUBJECTS.
	    		schemaRegistryPanel.setServer ( ( SchemaRegistry ) userObject, SchemaRegistryContentPanel.PROPERTIES );
	    	}
	    	else
	    	if ( ( node instanceof KafkaConnectTreeItem ) && ( userObject instanceof KafkaConnect ) )
	    	{
	    		showPanel ( PANEL_KAFKA_CONNECT );
	    		// Same pattern as the schema registry: the plugin and connector container nodes
	    		// further down reuse this card with PLUGINS or CONNECTORS.
	    		kafkaConnectPanel.setConnect ( ( KafkaConnect ) userObject, KafkaConnectContentPanel.PROPERTIES );
	    	}
	    	else
            if ( ( node instanceof KsqlTreeItem ) && ( userObject instanceof KsqlDB ) )
            {
                showPanel ( PANEL_KSQLDB );
                // The KsqlDB node uses the one-argument setKsqlDB; the stream, table and query
                // container nodes below reuse the same card through the overload that takes
                // STREAMS, TABLES or QUERIES.
                ksqlDBPanel.setKsqlDB ( ( KsqlDB ) userObject );
            }
            else
            if ( ( node instanceof KsqlStreamContainerTreeItem ) && ( userObject instanceof KsqlDB ) )
            {
                showPanel ( PANEL_KSQLDB );
                ksqlDBPanel.setKsqlDB ( ( KsqlDB ) userObject, KsqlContentPanel.STREAMS );
            }
            else
            if ( ( node instanceof KsqlStreamTreeItem ) && ( userObject instanceof KsqlStream ) )
            {
                showPanel ( PANEL_KSQL_STREAM );
                streamPanel.setStream ( ( KsqlStream ) userObject );
            }
            else
            if ( ( node instanceof KsqlTableContainerTreeItem ) && ( userObject instanceof KsqlDB ) )
            {
                showPanel ( PANEL_KSQLDB );
                ksqlDBPanel.setKsqlDB ( ( KsqlDB ) userObject, KsqlContentPanel.TABLES );
            }
            else
            if ( ( node instanceof KsqlTableTreeItem ) && ( userObject instanceof KsqlTable ) )
            {
                showPanel ( PANEL_KSQL_TABLE );
                tablePanel.setTable ( ( KsqlTable ) userObject );
            }
            else
            if ( ( node instanceof KsqlQueryContainerTreeItem ) && ( userObject instanceof KsqlDB ) )
            {
                showPanel ( PANEL_KSQLDB );
                ksqlDBPanel.setKsqlDB ( ( KsqlDB ) userObject, KsqlContentPanel.QUERIES );
            }
            else
            if ( ( node instanceof KsqlQueryTreeItem ) && ( userObject instanceof KsqlQuery ) )
            {
                showPanel ( PANEL_KSQL_QUERY );
                queryPanel.setQuery ( ( KsqlQuery ) userObject );
            }
            else
	    	if ( ( node instanceof KafkaConnectPluginContainerTreeItem ) && ( userObject instanceof KafkaConnect ) )
	    	{
	    		showPanel ( PANEL_KAFKA_CONNECT );
	    		kafkaConnectPanel.setConnect ( ( KafkaConnect ) userObject, KafkaConnectContentPanel.PLUGINS );
	    	}
	    	else
	    	if ( ( node instanceof KafkaConnectConnectorContainerTreeItem ) && ( userObject instanceof KafkaConnect ) )
	    	{
	    		showPanel ( PANEL_KAFKA_CONNECT );
	    		kafkaConnectPanel.setConnect ( ( KafkaConnect ) userObject, KafkaConnectContentPanel.CONNECTORS );
	    	}
	    	else
	    	if ( ( node instanceof KafkaConnectPluginTreeItem ) && ( userObject instanceof KafkaConnectPlugin ) )
	    	{
	    		showPanel ( PANEL_KAFKA_CONNECT_PLUGIN );
	    		kafkaConnectPluginPanel.setPlugin ( ( KafkaConnectPlugin ) userObject );
	    	}
	    	else
	    	if ( ( node instanceof KafkaConnectConnectorTreeItem ) && ( userObject instanceof KafkaConnectConnector ) )
	    	{
	    		showPanel ( PANEL_KAFKA_CONNECT_CONNECTOR );
	    		kafkaConnectConnectorPanel.setConnector ( ( KafkaConnectConnector ) userObject );
	    	}
	    	else
	    	if ( ( node instanceof SubjectContainerTreeItem ) && ( userObject instanceof SchemaRegistry ) )
	    	{
	    		showPanel ( PANEL_SCHEMA_REGISTRY );
	    		schemaRegistryPanel.setServer ( ( SchemaRegistry ) userObject, SchemaRegistryContentPanel.SUBJECTS );
	    	}
	    	else
	        if (node instanceof SubjectTreeItem && userObject instanceof Subject)
	        {
	            showPanel ( PANEL_SUBJECT );
	            subjectPanel.setSubject ( ( Subject ) userObject );
	        }
	        else
	        if (node instanceof LocalSchemasTreeItem)
	        {
	            showPanel ( PANEL_LOCAL_SUBJECTS );
	            // load takes no argument, so the local subjects panel is refilled each time this
	            // node is selected.
	            localSubjectsPanel.load ();
	        }
	        else
	        if (node instanceof LocalSubjectTreeItem && userObject instanceof LocalSubject)
	        {
	            showPanel ( PANEL_LOCAL_SUBJECT );
	            localSubjectPanel.setSubject ( ( LocalSubject ) userObject );
	        }
	        else
	    	if ( ( node instanceof PartitionContainerTreeItem ) && ( userObject instanceof Topic ) )
	    	{
	    		showPanel ( PANEL_TOPIC );
	    		// The partition container node opens the topic card on its PARTITIONS view, while
	    		// a TopicTreeItem below passes null as the view.
	    		topicPanel.setTopic ( ( Topic ) userObject, TopicContentPanel.PARTITIONS );
	    	}
	    	else
	        if (node instanceof BrokerTreeItem && userObject instanceof Broker)
	        {
	            showPanel ( PANEL_BROKER );
	            brokerPanel.setBroker ( ( Broker ) userObject );
	        }
	        else
	        if (node instanceof TopicTreeItem && userObject instanceof Topic)
	        {
	            showPanel ( PANEL_TOPIC );
	            topicPanel.setTopic ( ( Topic ) userObject, null );
	        }
	        else
	        if (node instanceof ConsumerTreeItem && userObject instanceof Consumer)
	        {
	            showPanel ( PANEL_CONSUMER );
	            consumerPanel.setConsumer ( ( Consumer ) userObject );
	        }
	        else
	    	if ( ( node instanceof ShareGroupTreeItem ) && ( userObject instanceof ShareGroup ) )
	    	{
	    		showPanel ( PANEL_SHARE_GROUP );
	    		shareGroupPanel.setShareGroup ( ( ShareGroup ) userObject );
	    	}
	    	else
	    	if ( ( node instanceof StreamsGroupTreeItem ) && ( userObject instanceof StreamsGroup ) )
	    	{
	    		showPanel ( PANEL_STREAMS_GROUP );
	    		streamsGroupPanel.setStreamsGroup ( ( StreamsGroup ) userObject );
	    	}
	        else
	        if (node instanceof PartitionTreeItem && userObject instanceof Partition)
	        {
	            showPanel ( PANEL_PARTITION );
	            partitionPanel.setPartition ( ( Partition ) userObject );
	        }
	       	else
	    	if ( ( node instanceof TopicFolderTreeItem ) && ( userObject instanceof TopicFolder ) )
	    	{
	    		showPanel ( PANEL_TOPICS );
	    		// A topic folder reuses the same topics card as the topic container, filled from
	    		// the folder's own server connection.
	    		topicsContentPanel.setServerConnection ( ( ( TopicFolder ) userObject ).getServerConnection () );
	    	}
	       	else
		    if (node instanceof BrokerContainerTreeItem && userObject instanceof ServerConnection)
		    {
		        showPanel ( PANEL_BROKERS );
		        brokersContainerPanel.setServerConnection ( ( ServerConnection ) userObject );
		    }
	        else
	       	if (node instanceof TopicContainerTreeItem && userObject instanceof ServerConnection)
	        {
	            showPanel ( PANEL_TOPICS );
	            topicsContentPanel.setServerConnection ( ( ServerConnection ) userObject );
	            // selectObject receives the same ServerConnection that was just set on the panel.
	            topicsContentPanel.selectObject ( userObject );
	        }
	        else
	       	if (node instanceof ConsumerContainerTreeItem && userObject instanceof ServerConnection)
		    {
		        showPanel ( PANEL_CONSUMERS );
		        consumersContainerPanel.setServerConnection ( ( ServerConnection ) userObject );
		    }
	        else
	    	if ( ( node instanceof ShareGroupContainerTreeItem ) && ( userObject instanceof ServerConnection ) )
	    	{
	    		showPanel ( PANEL_SHARE_GROUPS );
	    		// Share groups and streams groups use separate cards and panels, even though both
	    		// are ConsumerGroupsContainerPanel instances.
	    		shareGroupsContainerPanel.setServerConnection ( ( ServerConnection ) userObject );
	    	}  
	        else
	    	if ( ( node instanceof StreamsGroupContainerTreeItem ) && ( userObject instanceof ServerConnection ) )
	    	{
	    		showPanel ( PANEL_STREAMS_GROUPS );
	    		streamsGroupsContainerPanel.setServerConnection ( ( ServerConnection ) userObject );
	    	}
	        else
	    	{
	    		// Reached for a null selection and for any node and object pair that no branch
	    		// above accepts.
	    		setError( I18NHelper.getUIString("browsercontentpanel_noselection" ) );
	    	}
	    }
	    
		/**
		 * Opens a subject on a given schema version with the SCHEMA view without going through the
		 * tree selection; exceptions go to the caller instead of setSelection's error dialog.
		 */
		public void selectSubjectSchema(Subject subject, Integer version) throws Exception {
	    	showPanel ( PANEL_SUBJECT );
	    	subjectPanel.setSubject ( subject, version, SubjectContentPanel.SCHEMA );
		}
		
		/**
		 * Same as selectSubjectSchema, but for a local subject and the local subject card.
		 */
		public void selectLocalSubjectSchema(LocalSubject subject, Integer version) throws Exception {
	    	showPanel ( PANEL_LOCAL_SUBJECT );
	    	localSubjectPanel.setSubject ( subject, version, LocalSubjectContentPanel.SCHEMA );
		}
	    
	    /**
	     * At most one branch runs per call: when the name matches and its field is still null, the
	     * panel is built and added under that name. Names are compared ignoring case. If the panel
	     * already exists, or the name matches no branch (as with PANEL_ERROR), only card.show at
	     * the end runs, and CardLayout.show does nothing for a name that was never added.
	     */
	    protected void showPanel ( final String panel ) throws Exception
	    {
	    	if ( PANEL_SERVERS.equalsIgnoreCase ( panel ) && ( null == serversPanel ) )
	    	{
	            serversPanel = new ServersPanel ( browserPanel );
	            this.add ( PANEL_SERVERS, serversPanel );
	       }
	    	else
		    if ( PANEL_SCHEMA_REGISTRIES.endsWith( panel ) && ( null == schemaRegistriesPanel ) )
		    {
	            // The schema registry, Kafka Connect and KsqlDB list panels each get refresh,
	            // print, delete and add icons; note the constructor takes them in the order
	            // refresh, print, create, delete.
	            final ImageIcon 	refresh         	= IconHelper.getRefresh ();
	            final ImageIcon 	print           	= IconHelper.getPrint ();
	            final ImageIcon 	delete          	= IconHelper.getDelete ();
	            final ImageIcon 	create          	= IconHelper.getAdd ();
	            
	            // A new empty list for each panel, so the list panels never share one button list.
	            final List<JToggleButton> buttons = new ArrayList<JToggleButton> ();
	            
	            schemaRegistriesPanel = new SchemaRegistriesPanel ( browserPanel, refresh, print, create, delete, buttons );
	            
		        this.add ( PANEL_SCHEMA_REGISTRIES, schemaRegistriesPanel );
		    }
	    	else
	    	if ( PANEL_BROKERS.equalsIgnoreCase ( panel ) && ( null == brokersContainerPanel ) )
		    {
	    		brokersContainerPanel = new BrokersContainerPanel ( browserPanel );
				this.add ( PANEL_BROKERS, brokersContainerPanel );
		    }
		    else
		    if ( PANEL_TOPICS.equalsIgnoreCase ( panel ) && ( null == topicsContentPanel ) )
		    {
		    	topicsContentPanel = new TopicsContentPanel ( browserPanel );
		    	add ( PANEL_TOPICS, topicsContentPanel );
		    }
		    else
		    if ( PANEL_CONSUMERS.equalsIgnoreCase ( panel ) && ( null == consumersContainerPanel ) )
		    {
	    		consumersContainerPanel = new ConsumersContainerPanel ( browserPanel );
				this.add ( PANEL_CONSUMERS, consumersContainerPanel );
		    }
		    else
			if ( PANEL_SHARE_GROUPS.equalsIgnoreCase ( panel ) && ( null == shareGroupsContainerPanel ) )
			{
		    	// Built with the Kafka GroupType SHARE plus a string key, matching the streams
		    	// variant below that uses GroupType STREAMS.
		    	shareGroupsContainerPanel = new ConsumerGroupsContainerPanel ( browserPanel, GroupType.SHARE, "commonui_share_groups" );
				this.add ( PANEL_SHARE_GROUPS, shareGroupsContainerPanel );
			}
			else
			if ( PANEL_STREAMS_GROUPS.equalsIgnoreCase ( panel ) && ( null == streamsGroupsContainerPanel ) )
			{
				streamsGroupsContainerPanel = new ConsumerGroupsContainerPanel ( browserPanel, GroupType.STREAMS, "commonui_streams_groups" );
				this.add ( PANEL_STREAMS_GROUPS, streamsGroupsContainerPanel );
			}
			else
			if ( PANEL_SERVER.equalsIgnoreCase ( panel ) && ( null == serverPanel ) )
			{
				// Most detail panels take both the main frame and the browser panel; the plugin
				// panel takes only the main frame, and the servers, local subjects, share group
				// and streams group panels take only the browser panel.
				serverPanel = new ServerContentPanel ( browserPanel.getMainFrame(), browserPanel );
		        this.add ( PANEL_SERVER, serverPanel );
			}
	        else
	        if (PANEL_SCHEMA_REGISTRY.equalsIgnoreCase ( panel ) && ( null == schemaRegistryPanel ) )
	        {
	            schemaRegistryPanel = new SchemaRegistryContentPanel (browserPanel.getMainFrame(), browserPanel );
	            this.add ( PANEL_SCHEMA_REGISTRY, schemaRegistryPanel );
	        }
   	    	else
	    	if ( PANEL_KAFKA_CONNECTS.equalsIgnoreCase ( panel ) && ( null == kafkaConnectClustersPanel ) )
	    	{
	            final ImageIcon 	refresh         	= IconHelper.getRefresh ();
	            final ImageIcon 	print           	= IconHelper.getPrint ();
	            final ImageIcon 	delete          	= IconHelper.getDelete ();
	            final ImageIcon 	create          	= IconHelper.getAdd ();
	            
	            final List<JToggleButton> buttons = new ArrayList<JToggleButton> ();
	            
	            kafkaConnectClustersPanel = new KafkaConnectClustersPanel ( browserPanel, refresh, print, create, delete, buttons );
	            
		        this.add ( PANEL_KAFKA_CONNECTS, kafkaConnectClustersPanel );
	    	}
	        else
            if (PANEL_KSQLDBS.equalsIgnoreCase ( panel ) && ( null == ksqlListPanel ) )
            {
                final ImageIcon     refresh             = IconHelper.getRefresh ();
                final ImageIcon     print               = IconHelper.getPrint ();
                final ImageIcon     delete              = IconHelper.getDelete ();
                final ImageIcon     create              = IconHelper.getAdd ();
                
                final List<JToggleButton> buttons = new ArrayList<JToggleButton> ();
                
                ksqlListPanel = new KsqlListPanel ( browserPanel, refresh, print, create, delete, buttons );
                
                this.add ( PANEL_KSQLDBS, ksqlListPanel );
            }
	    	else
	    	if ( PANEL_KAFKA_CONNECT.equalsIgnoreCase ( panel ) && ( null == kafkaConnectPanel ) )
	    	{
	    		kafkaConnectPanel = new KafkaConnectContentPanel ( browserPanel.getMainFrame(), browserPanel );
		        this.add ( PANEL_KAFKA_CONNECT, kafkaConnectPanel );
	    	}
	        else
            if (PANEL_KSQLDB.equalsIgnoreCase ( panel ) && ( null == ksqlDBPanel ) )
            {
                ksqlDBPanel = new KsqlContentPanel (browserPanel.getMainFrame(), browserPanel );
                this.add ( PANEL_KSQLDB, ksqlDBPanel );
            }
	        else
            if (PANEL_KSQL_STREAM.equalsIgnoreCase ( panel ) && ( null == streamPanel ) )
            {
                streamPanel = new StreamContentPanel (browserPanel.getMainFrame(), browserPanel );
                this.add ( PANEL_KSQL_STREAM, streamPanel );
            }
	        else
            if (PANEL_KSQL_TABLE.equalsIgnoreCase ( panel ) && ( null == tablePanel ) )
            {
                tablePanel = new KsqlTableContentPanel (browserPanel.getMainFrame(), browserPanel );
                this.add ( PANEL_KSQL_TABLE, tablePanel );
            }
	        else
            if (PANEL_KSQL_QUERY.equalsIgnoreCase ( panel ) && ( null == queryPanel ) )
            {
                queryPanel = new KsqlQueryContentPanel (browserPanel.getMainFrame(), browserPanel );
                this.add ( PANEL_KSQL_QUERY, queryPanel );
            }
	    	else
	    	if ( PANEL_KAFKA_CONNECT_PLUGIN.equalsIgnoreCase ( panel ) && ( null == kafkaConnectPluginPanel ) )
	    	{
	    		kafkaConnectPluginPanel = new KafkaConnectPluginContentPanel ( browserPanel.getMainFrame () );
		        this.add ( PANEL_KAFKA_CONNECT_PLUGIN, kafkaConnectPluginPanel );
	    	}
	    	else
	    	if ( PANEL_KAFKA_CONNECT_CONNECTOR.equalsIgnoreCase ( panel ) && ( null == kafkaConnectConnectorPanel ) )
	    	{
	    		kafkaConnectConnectorPanel = new KafkaConnectConnectorContentPanel ( browserPanel.getMainFrame(), browserPanel );
		        this.add ( PANEL_KAFKA_CONNECT_CONNECTOR, kafkaConnectConnectorPanel );
	    	}
	        else
	        if (PANEL_SUBJECT.equalsIgnoreCase ( panel ) && ( null == subjectPanel ) )
	        {
	            subjectPanel = new SubjectContentPanel (browserPanel.getMainFrame(), browserPanel );
	            this.add ( PANEL_SUBJECT, subjectPanel );
	        }
	        else
	        if (PANEL_LOCAL_SUBJECT.equalsIgnoreCase ( panel ) && ( null == localSubjectPanel ) )
	        {
	            localSubjectPanel = new LocalSubjectContentPanel (browserPanel.getMainFrame(), browserPanel );
	            this.add ( PANEL_LOCAL_SUBJECT, localSubjectPanel );
	        }
	        else
	        if (PANEL_LOCAL_SUBJECTS.equalsIgnoreCase ( panel ) && ( null == localSubjectsPanel ) )
	        {
	            localSubjectsPanel = new LocalSubjectsContentPanel (browserPanel );
	            this.add ( PANEL_LOCAL_SUBJECTS, localSubjectsPanel );
	        }
	        else
	        if (PANEL_BROKER.equalsIgnoreCase ( panel ) && ( null == brokerPanel ) )
	        {
	            brokerPanel = new BrokerContentPanel (browserPanel.getMainFrame(), browserPanel );
	            this.add ( PANEL_BROKER, brokerPanel );
	        }
	        else
	        if (PANEL_TOPIC.equalsIgnoreCase ( panel ) && ( null == topicPanel ) )
	        {
	            topicPanel = new TopicContentPanel (browserPanel.getMainFrame(), browserPanel);
	            this.add ( PANEL_TOPIC, topicPanel );
	        }
	        else
	        if (PANEL_CONSUMER.equalsIgnoreCase ( panel ) && ( null == consumerPanel ) )
	        {
	            consumerPanel = new ConsumerContentPanel (browserPanel.getMainFrame(), browserPanel );
	            this.add ( PANEL_CONSUMER, consumerPanel );
	        }
	        else
	        if (PANEL_SHARE_GROUP.equalsIgnoreCase ( panel ) && ( null == shareGroupPanel ) )
	        {
	            shareGroupPanel = new ShareGroupContentPanel ( browserPanel );
	            this.add ( PANEL_SHARE_GROUP, shareGroupPanel );
	        }
	        else
	        if (PANEL_STREAMS_GROUP.equalsIgnoreCase ( panel ) && ( null == streamsGroupPanel ) )
	        {
	            streamsGroupPanel = new StreamsGroupContentPanel ( browserPanel );
	            this.add ( PANEL_STREAMS_GROUP, streamsGroupPanel );
	        }
	        else
	        if (PANEL_PARTITION.equalsIgnoreCase ( panel ) && ( null == partitionPanel ) )
	        {
	            partitionPanel = new PartitionContentPanel ( browserPanel.getMainFrame(), browserPanel );
	           
	        	this.add ( PANEL_PARTITION, partitionPanel );
	        }
	   	
	        // Runs on every call, after any creation above, so a panel built just now is also the
	        // one shown.
	        card.show ( this, panel );
	    }

	    /**
	     * Only path to the error card: the label text is replaced first, then the card is brought
	     * to front, so the old message never shows.
	     */
	    protected void setError ( final String ErrorString )
	    {
	        errorLabel.setText ( ErrorString );
	        card.show ( this, PANEL_ERROR );
	    }

}
