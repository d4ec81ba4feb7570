package com.talribex.favorites;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.common.KafkaConnect;
import com.talribex.common.KsqlDB;
import com.talribex.common.StringUtils;
import com.talribex.model.ServerConnection;
import com.talribex.ui.IconHelper;

import java.util.StringTokenizer;

import javax.swing.ImageIcon;

/**
 * Nodes in the browser tree for favorites and history.
 * The tree needs to exist at the same time.
 */
public class FavoritesNode {

	/** Favorite node */
	public static final String FAVORITE_TAG = "favorite";
	/** Attribute for favorite */
	public static final String NAME_TAG = "name";
	/** Attribute for favorite */
	public static final String TYPE_TAG = "type";
	/** Attribute for favorite */
	public static final String USEROBJECT_TAG = "userobject";

	/** Folder for the browser tree */
	public static final int TYPE_FOLDER = 1;
	/** Topic in the browser tree */
	public static final int TYPE_TOPIC = 2;
	/** Consumer in the browser tree */
	public static final int TYPE_CONSUMER = 3;
	/** Broker in the browser tree */
	public static final int TYPE_BROKER = 4;
	/** Partition in the browser tree */
	public static final int TYPE_PARTITION = 5;
	/** Schema subject in the browser tree */
	public static final int TYPE_SUBJECT = 7;
	/** ksqlDB stream in the browser tree */
	public static final int TYPE_KSQL_STREAM = 8;
	/** ksqlDB table in the browser tree */
	public static final int TYPE_KSQL_TABLE = 9;
	/** ksqlDB query in the browser tree */
	public static final int TYPE_KSQL_QUERY = 10;
	/** Kafka Connect plugin in the browser tree */
	public static final int TYPE_KAFKA_CONNECT_PLUGIN = 11;
	/** Kafka Connect connector in the browser tree */
	public static final int TYPE_KAFKA_CONNECT_CONNECTOR = 12;
	/** Share group in the browser tree */
	public static final int TYPE_SHARE_GROUP = 13;
	/** Streams group in the browser tree */
	public static final int TYPE_STREAMS_GROUP = 14;
	/** Schema for the local schema tree */
	public static final int TYPE_LOCAL_SUBJECT = 15;

	/** Name of the node */
	private String name;
	/** Icon for the node */
	private ImageIcon icon;
	/** Type of node */
	private int type;
	/** Database object */
	private String userObject;
	/** Parent */
	private FavoritesFolderNode parent;
	
	/**
	 * Constructor
	 * @param parent
	 * @param type
	 * @param userObject
	 * @param name
	 */
	public FavoritesNode(FavoritesFolderNode parent, int type, String userObject, String name) {
		this.parent = parent;
		this.type = type;
		this.name = name;
		// The icon is fixed at construction; the type cannot change later.
		icon = getIconFromType(type);
		this.userObject = userObject;
	}

	/**
	 * @return the name
	 */
	@Override
	public String toString() {
		return getName();
	}
	
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set the name of the item.
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the parent
	 */
	public FavoritesFolderNode getParent() {
		return parent;
	}

	/**
	 * @param parent the parent to set
	 */
	public void setParent(FavoritesFolderNode parent) {
		this.parent = parent;
	}

	/**
	 * @return the icon
	 */
	public ImageIcon getIcon() {
		return icon;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @return the userObject
	 */
	public String getUserObject() {
		return userObject;
	}

	/**
	 * Change the user object for the node.
	 * @param obj
	 */
	public void setUserObject(String obj) {
		userObject = obj;
	}
	
	/**
	 * Compare using the node's owner and object
	 * @param other
	 * @return
	 */
	@Override
	public boolean equals(Object other) {
		if (! (other instanceof FavoritesNode)) {
			return false;
		} else if (parent == null && ((FavoritesNode) other).getParent() != null) {
			return false;
		} else if (parent != null && ((FavoritesNode) other).getParent() == null) {
			return false;
		} else if (parent != null && ((FavoritesNode) other).getParent() != null && 
				   !parent.equals(((FavoritesNode) other).getParent())) {
			return false;
		}

		// Type and name are not compared, so nodes of different types with the same user object
		// are equal; hashCode is not overridden to match.
		return userObject.equals(((FavoritesNode) other).userObject);
	}

	
	/**
	 * Helper method for the given type.
	 * @param type
	 * @return
	 */
	private static ImageIcon getIconFromType(int type) {
		switch(type) {
			case TYPE_FOLDER:
				return IconHelper.getFileOpen();
			case TYPE_TOPIC:
				return IconHelper.getTopic();
			case TYPE_CONSUMER:
				return IconHelper.getConsumer();
			case TYPE_BROKER:
				return IconHelper.getBroker();
			case TYPE_PARTITION:
				return IconHelper.getPartition();
			case TYPE_SUBJECT:
			case TYPE_LOCAL_SUBJECT:
				return IconHelper.getSubject();
			case TYPE_KSQL_STREAM:
				return IconHelper.getStream();
			case TYPE_KSQL_TABLE:
				return IconHelper.getTable();
			case TYPE_KSQL_QUERY:
				return IconHelper.getQuery();
			case TYPE_KAFKA_CONNECT_PLUGIN:
				return IconHelper.getPlugin();
			case TYPE_KAFKA_CONNECT_CONNECTOR:
				return IconHelper.getConnector();
			case TYPE_SHARE_GROUP:
				return IconHelper.getShareGroup();
			case TYPE_STREAMS_GROUP:
				return IconHelper.getStreamsGroup();
			default:
				return IconHelper.getFileOpen();
		}
	}
	
	/**
	 * Retrieve the type as a localized string.
	 * @return
	 */
	public String getTypeStr() {
		return getTypeStr(getType());	
	}

	/**
	 * Retrieve the type as a localized string.
	 * @return
	 */
	public static String getTypeStr(int type) {
		switch (type) {
			case FavoritesNode.TYPE_BROKER:
				return I18NHelper.getUIString("commonui_broker");
			case FavoritesNode.TYPE_CONSUMER:
				return I18NHelper.getUIString("commonui_consumer");
			case FavoritesNode.TYPE_FOLDER:
				return I18NHelper.getUIString("commonui_folder");
			case FavoritesNode.TYPE_KSQL_QUERY:
				return I18NHelper.getUIString("ksqldbsqlpanel_query");
			case FavoritesNode.TYPE_KSQL_STREAM:
				return I18NHelper.getUIString("commonui_stream");
			case FavoritesNode.TYPE_KSQL_TABLE:
				return I18NHelper.getUIString("commonui_table");
			case FavoritesNode.TYPE_PARTITION:
				return I18NHelper.getUIString("commonui_partition");
			case FavoritesNode.TYPE_SUBJECT:
				return I18NHelper.getUIString("commonui_subject");
			case FavoritesNode.TYPE_TOPIC:
				return I18NHelper.getUIString("commonui_topic");
			case FavoritesNode.TYPE_KAFKA_CONNECT_PLUGIN:
				return I18NHelper.getUIString("commonui_plugins");
			case FavoritesNode.TYPE_KAFKA_CONNECT_CONNECTOR:
				return I18NHelper.getUIString("commonui_connectors");
			case FavoritesNode.TYPE_SHARE_GROUP:
				return I18NHelper.getUIString("commonui_share_groups");
			case FavoritesNode.TYPE_STREAMS_GROUP:
				return I18NHelper.getUIString("commonui_streams_groups");
			case FavoritesNode.TYPE_LOCAL_SUBJECT:
				return I18NHelper.getUIString("commonui_subject");
			default:
				return "";
		}
	}

	/**
	 * The tool-tip includes the server name and the components of the user object.
	 * Falls back to the type if these cannot be determined.
	 * @return
	 */
	public String getToolTip() {
		String typeStr = getTypeStr();
		try {
			// Local subjects have no server id, so they skip the token parsing below.
			if (type == TYPE_LOCAL_SUBJECT) {
				return I18NHelper.getUIString("localschema_local_schemas") + " / " + getUserObject();
			}
			String str = getUserObject();
			String separator = FavoritesDatabaseObject.COMPONENT_SEPARATOR_STR;
			// StringTokenizer treats each character of the separator as a delimiter, so runs of
			// '#' are split and empty tokens skipped.
			StringTokenizer tok = new StringTokenizer(str, separator);
			StringBuilder buf = new StringBuilder();
	
			{
				// An empty user object throws NoSuchElementException here, and the catch falls
				// back to the type name.
				String serverTok = tok.nextToken();
				buf.append(getServerStr(serverTok));
			}
			
			while (tok.hasMoreTokens()) {
				String tokStr = tok.nextToken();
				if (StringUtils.allWhitespace(tokStr)) {
					continue;
				}
				if (buf.length() > 0) {
					// The server string ends with a space, so parts read "server / topic / ...".
					buf.append("/ ");
				}
				buf.append(tokStr).append(" ");
			}
	
			return buf.toString();
		} catch (Exception e) {
			return typeStr;
		}
	}
	
	/**
	 * Retrieve the server associated with the given id
	 * @param serverId
	 * @return
	 */
	private static String getServerStr(String serverId) {
		try {
			// Ids are looked up in order: server connections, registries, ksqlDB, then Kafka
			// Connect; the first match wins.
			long id = Long.parseLong(serverId);
			ServerConnection conn = Environment.getEnv().getServerConnectionSettings().findConnection(id);
			if (null != conn) {
				return conn.getName() + " ";
			}
			
			if (Environment.getEnv().getRegistrySettings().findRegistry(id) != null) {
				return Environment.getEnv().getRegistrySettings().findRegistry(id).getName() + " ";
			}
			
			KsqlDB ksqlDB = Environment.getEnv().getKsqlDBSettings().findKsqlDB(id);
			if (null != ksqlDB) {
				return ksqlDB.getName() + " ";
			}

			KafkaConnect connect = Environment.getEnv().getKafkaConnectSettings().findConnect(id);
			if (null == connect) {
				return "[Deleted Server] ";
			}
			
			return connect.getName() + " ";
		} catch (Exception e) {
			return "[Deleted Server] ";
		}
	}
}
