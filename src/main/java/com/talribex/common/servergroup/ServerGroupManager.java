package com.talribex.common.servergroup;

import com.talribex.common.Environment;
import com.talribex.common.FileUtils;
import com.talribex.common.I18NHelper;
import com.talribex.common.XMLUtils;
import com.talribex.model.ServerConnection;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds the server group tree and keeps it in the server groups file. Connections refer to their
 * group by id; the root group always has id 1, the group a new connection gets by default.
 */
public class ServerGroupManager {

	protected static final String TAG = "servergroups";
	protected static final String GROUP_TAG = "group";
	public static final long ROOT_ID = 1L;

	private final Environment env;
	private ServerGroup root;
	private Map<Long, ServerGroup> groups = new HashMap<>();
	/**
	 * Starting at the root id, the first group added gets id 2.
	 */
	private long lastId = ROOT_ID;

	public ServerGroupManager(Environment env) {
		this.env = env;
		// A bare root until loadServerGroups replaces the tree.
		this.root = new ServerGroup(ROOT_ID, I18NHelper.getUIString("servergroup_root_name"));
		groups.put(ROOT_ID, root);
	}

	public ServerGroup getRoot() {
		return root;
	}

	/**
	 * Null when no group has the id.
	 */
	public ServerGroup getGroup(long id) {
		return groups.get(id);
	}

	public ServerGroup addGroup(String name, ServerGroup parent) throws Exception {
		ServerGroup ret = new ServerGroup(nextId(), name);
		// Attach, register, save, then fire, so listeners see the group already saved. A failed
		// save throws before any event.
		parent.addChild(ret);
		groups.put(ret.getId(), ret);
		saveServerGroups();
		env.fireServerGroupAdded(ret);
		return ret;
	}

	/**
	 * Callers check first that the group is neither the root nor holds anything.
	 */
	public void deleteGroup(ServerGroup group) throws Exception {
		if (null != group.getParent()) {
			group.getParent().removeChild(group);
		}
		// Only this group's id leaves the map, which is enough because callers pass only empty
		// groups.
		groups.remove(group.getId());
		saveServerGroups();
		env.fireServerGroupRemoved(group);
	}

	/**
	 * Moves a connection into the target group and saves its new group id with the connections.
	 */
	public void move(ServerGroup target, ServerConnection connection) throws Exception {
		ServerGroup current = connection.getServerGroup();
		// Identity check, so a move into the current group neither saves nor fires.
		if (current == target) {
			return;
		}
		if (null != current) {
			current.removeChild(connection);
		}
		// The id is set before saving, because the connection settings store the group id, not the
		// tree.
		connection.setServerGroupId(target.getId());
		target.addChild(connection);
		env.saveServerConnectionSettings();
		env.fireServerConnectionMoved(target, connection);
	}

	/**
	 * Moves a group with everything in it under the target. A move into the group itself or one of
	 * its own subgroups would cut the group off from the tree, so it is ignored, as is the root.
	 */
	public void move(ServerGroup target, ServerGroup group) throws Exception {
		// isWithin also holds when target is the group itself. A target that is already the parent
		// means nothing changes.
		if (group.isRoot() || target.isWithin(group) || target == group.getParent()) {
			return;
		}
		target.addChild(group);
		saveServerGroups();
		env.fireServerGroupMoved(target, group);
	}

	public void loadServerGroups() throws Exception {
		Document xmlDoc = XMLUtils.convertToDocument(FileUtils.readTextFile(Environment.getServerGroupsFile()));
		NodeList list = xmlDoc.getElementsByTagName(TAG);
		// The file must have exactly one servergroups element, or loading fails and the current
		// tree stays.
		if (list.getLength() != 1) {
			throw new Exception("Expected one " + TAG + " element in " + Environment.getServerGroupsFile());
		}
		Map<Long, ServerGroup> map = new HashMap<>();
		ServerGroup loaded = null;
		NodeList children = list.item(0).getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (GROUP_TAG.equals(children.item(i).getNodeName())) {
				loaded = loadGroup(children.item(i), null, map);
			}
		}
		if (null == loaded) {
			throw new Exception("No root group in " + Environment.getServerGroupsFile());
		}
		// Root and map are replaced only after the whole file has been read, so a failure leaves
		// the former tree in place.
		root = loaded;
		groups = map;
		// lastId is raised to the highest loaded id and never lowered. Ids 1, 2 and 7 make the
		// next id 8.
		for (Long id : map.keySet()) {
			lastId = Math.max(lastId, id);
		}
	}

	public void saveServerGroups() throws Exception {
		Document xmlDoc = XMLUtils.createDocument();
		Element main = xmlDoc.createElement(TAG);
		saveGroup(root, main, xmlDoc);
		xmlDoc.appendChild(main);
		FileUtils.writeTextFile(XMLUtils.convertToText(xmlDoc), Environment.getServerGroupsFile());
	}

	/**
	 * Reads a group element and the group elements inside it, adds the group to the parent, and
	 * records every group read in the map by id.
	 */
	public static ServerGroup loadGroup(Node node, ServerGroup parent, Map<Long, ServerGroup> map) {
		ServerGroup ret = new ServerGroup(XMLUtils.getLongAttribute(node, "id"), XMLUtils.getStringAttribute(node, "name"));
		if (null != parent) {
			parent.addChild(ret);
		}
		// A repeated id replaces the earlier group in the map.
		map.put(ret.getId(), ret);
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (GROUP_TAG.equals(children.item(i).getNodeName())) {
				loadGroup(children.item(i), ret, map);
			}
		}
		return ret;
	}

	/**
	 * Writes the group, with its subgroups nested inside, as a group element under parent.
	 * Connections are not written here; they keep their group id themselves.
	 */
	public static void saveGroup(ServerGroup group, Element parent, Document xmlDoc) {
		Element element = xmlDoc.createElement(GROUP_TAG);
		element.setAttribute("id", group.getId().toString());
		// The DOM serializer escapes the name, so any text survives the round trip.
		element.setAttribute("name", group.getName());
		for (ServerGroup child : group.getChildGroups()) {
			saveGroup(child, element, xmlDoc);
		}
		parent.appendChild(element);
	}

	/**
	 * Ids count up from the highest id in use. They stay far below connection ids, which come from
	 * the clock, so a dragged id in the tree names either a group or a connection, never both.
	 */
	private long nextId() {
		// Pre-increment returns the raised value, so lastId is always the newest id handed out.
		return ++lastId;
	}
}
