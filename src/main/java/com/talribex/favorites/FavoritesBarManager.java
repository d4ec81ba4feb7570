package com.talribex.favorites;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.common.XMLUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Manages the favorites to appear in the favorites bar.
 * This is required since we need to prevent duplicates, so there is a method to add using the same syntax
 * as the favorites menu.
 */
public class FavoritesBarManager {
	
	/**
	 * The single shared root; isManaged and the folder rules compare against this exact instance.
	 */
	private static final FavoritesFolderNode root = new FavoritesFolderNode(null, "Favorites Bar");

	/**
	 * Get the root container
	 * @return
	 */
	public static FavoritesFolderNode getRoot() {
		return root;
	}
	
	/**
	 * Retrieve the top-level of favorites
	 * @return list of nodes in the favorites bar
	 */
	public static List<FavoritesNode> getFavorites() {
		return new ArrayList<FavoritesNode>(root.getChildren());
	}
	
	/**
	 * Determine if the favorites bar is empty.
	 * @return
	 */
	public static boolean hasFavorites() {
		return root.getChildCount() > 0;
	}

	/**
	 * Add the item to the end of the top-level of favorites in the favorites bar.
	 * @param node
	 * @throws Exception 
	 */
	public static void addFavorite(FavoritesNode node) throws Exception {
		// Appending uses the current child count, the largest index addNode accepts.
		addFavorite(root, node, root.getChildCount());
	}
	
	/**
	 * Add the item to the position indicated in the given parent folder.
	 * @param parent
	 * @param node
	 * @param index can be 0 to childCount. 
	 * @throws Exception 
	 */
	public static void addFavorite(FavoritesFolderNode parent, FavoritesNode node, int index) throws Exception {
		if (parent == null || node == null) {
			return;
		}
		
		// Folders may only sit directly under the root, so the bar is at most two levels deep.
		if (node instanceof FavoritesFolderNode && parent != root) {
			// Only top-level folders are allowed.
			return;
		}

		// A node already in this tree is moved instead of added, so drag and drop within the bar
		// reorders it.
		if (isManaged(node)) {
			moveNode(node, parent, index);
			return;
		}

		// Checked after isManaged so a move is not rejected as a duplicate of itself.
		if (containsFavorite(node)) {
			// Already in the favorites bar, don't allow duplicates.
			return;
		}
		
		parent.addNode(node, index);
		save();			
	}
	
	/**
	 * Create a new folder with the default name.
	 * @param parent
	 * @return
	 * @throws Exception 
	 */
	public static FavoritesFolderNode addFolder(FavoritesFolderNode parent) throws Exception {
		// The parent argument is ignored; the folder always goes under the root with the next free
		// default name.
		return addFolder(nextFolderName(root));
	}
	
	/**
	 * Add a top level folder in the favorites bar
	 * @param name is the name of the folder
	 * @return
	 * @throws Exception 
	 */
	public static FavoritesFolderNode addFolder(String name) throws Exception {
		String folderName = normalizeName(name);
		if (folderName == null) {
			return null;
		} else if (hasTopLevelFolder(folderName, null)) {
			// Folder names are compared ignoring case, so "Work" and "work" clash.
			throw I18NHelper.createException("browsertree_duplicate_folder_name_error");
		}

		FavoritesFolderNode folder = new FavoritesFolderNode(root, folderName);
		root.addNode(folder);
		save();
		return folder;
	}

	/**
	 * Delete the node from the favorites bar tree.
	 * @param node
	 * @throws Exception 
	 */
	public static void deleteNode(FavoritesNode node) throws Exception {
		// Detached nodes and the root itself are ignored, and nothing is saved.
		if (node == null || node == root || node.getParent() == null) {
			return;
		}
		node.getParent().deleteNode(node);
		save();
	}
	
	/**
	 * Remove all favorites from the favorites bar
	 * @throws Exception 
	 */
	public static void removeAllFavorites() throws Exception {
		emptyFolder(root);
	}
	
	/**
	 * Remove all the children from the folder.
	 * @param folder
	 * @throws Exception 
	 */
	public static void emptyFolder(FavoritesFolderNode folder) throws Exception {
		if (folder == null || folder.getChildCount() < 1) {
			return;
		}
		
		// Iterates over a copy because deleteNode changes the live children list.
		List<FavoritesNode> children = new ArrayList<FavoritesNode>(folder.getChildren());
		for (FavoritesNode child : children) {
			folder.deleteNode(child);
		}
		save();
	}

	/**
	 * Change the name of the node.
	 * The name must be unique among the node's siblings.
	 * @param node
	 * @param name
	 * @throws Exception 
	 */
	public static void renameNode(FavoritesNode node, String name) throws Exception {
		String newName = normalizeName(name);
		if (node == null || newName == null) {
			return;
		} else if (hasSiblingName(node, newName)) {
			throw I18NHelper.createException("favoritesbar_duplicate_name_error");
		}
		
		node.setName(newName);
		save();
	}
	
	/**
	 * Move a node to the given parent/index.
	 * @param node
	 * @param newParent
	 * @param index is the position in the new parent before the node is removed
	 * @throws Exception 
	 */
	public static void moveNode(FavoritesNode node, FavoritesFolderNode newParent, int index) throws Exception {
		if (node == null || newParent == null) {
			return;
		} else if (node == root) {
			return;
		} else if (node instanceof FavoritesFolderNode && newParent != root) {
			// Only top-level folders are allowed.
			return;
		}
		
		FavoritesFolderNode oldParent = node.getParent();
		if (oldParent == null) {
			return;
		} else if (oldParent == newParent) {
			// Account for the removal of the node from the same parent.
			int oldIndex = oldParent.indexOfNode(node);
			// Removing the node first shifts later positions down by one. Example: moving index 1
			// to index 4 in the same folder ends at index 3.
			if (oldIndex >= 0 && oldIndex < index) {
				index--;
			}
		}
		
		// Delete before add so the node is never in two lists and its parent is reset by addNode.
		oldParent.deleteNode(node);
		newParent.addNode(node, index);
		save();
	}
	
	/**
	 * Determine if the node is managed by the Favorites Bar
	 * @param node
	 * @return
	 */
	public static boolean isManaged(FavoritesNode node) {
		FavoritesNode temp = node;
		// Walks up the parent chain, so a node inside a top-level folder also counts as managed.
		while (temp != null) {
			if (temp == root) {
				return true;
			}
			temp = temp.getParent();
		}
		
		return false;
	}

	/**
	 * Determine if the favorite is present.
	 * @param node
	 * @return
	 */
	public static boolean containsFavorite(FavoritesNode node) {
		return findFavorite(root, node) != null;
	}

	/********************************************************
	/* Miscellaneous
	/********************************************************/
	/**
	 * Convert from XML, loading the favorites bar database
	 */
	public void fromXml(String xml) throws Exception {
		// Clears the existing bar first, so a load replaces rather than merges; no save happens
		// during load.
		root.getChildren().clear();
		
		Document xmlDoc = XMLUtils.convertToDocument(xml);
		NodeList rootsList = xmlDoc.getElementsByTagName(FavoritesManager.ROOT_TAG);
		if (rootsList.getLength() > 1) {
			throw new Exception("More than one root object found");
		} else if (rootsList.getLength() < 1) {
			throw new Exception("No root object found");
		}
		
		Node rootNode = rootsList.item(0);
		NodeList children = rootNode.getChildNodes();
		int iCount = children.getLength();
		for (int iIndex=0; iIndex<iCount; ++iIndex) {
			Node child = children.item(iIndex);
			if(child.getNodeType() == Node.ELEMENT_NODE) {
				FavoritesNode temp = FavoritesManager.createFavorite(root, child);
				// Goes through addLoadedNode so loaded data obeys the same folder rules as edits.
				addLoadedNode(root, temp);
			}
		}
	}

	/**
	 * Convert the favorites bar database into XML
	 * @return
	 */
	public static String toXml() throws Exception {
		Document xmlDoc = XMLUtils.createDocument();
		Element main = xmlDoc.createElement(FavoritesManager.ROOT_TAG);

		// Write out the favorites bar
		for (FavoritesNode temp : root.getChildren()) {
			FavoritesManager.toXML(temp, main);
		}
		
		xmlDoc.appendChild(main);
		return XMLUtils.convertToText(xmlDoc);
	}

	/**
	 * Save the managed favorites
	 * @throws Exception 
	 */
	private static void save() throws Exception {
		Environment.getEnv().saveFavoritesBarSettings();
	}
	
	/**
	 * Recursive method to find a favorite.
	 * @param folder
	 * @param node
	 * @return
	 */
	private static FavoritesNode findFavorite(FavoritesFolderNode folder, FavoritesNode node) {
		if (folder == null || node == null) {
			return null;
		}
		
		for (FavoritesNode child : folder.getChildren()) {
			// A matching folder is returned instead of being searched, and a null user object on a
			// child would throw.
			if (child.getType() == node.getType() && child.getUserObject().equals(node.getUserObject())) {
				return child;
			} else if (child instanceof FavoritesFolderNode) {
				FavoritesNode temp = findFavorite((FavoritesFolderNode) child, node);
				if (temp != null) {
					return temp;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Add a loaded node to the parent.
	 * Folders below the top level are flattened into the parent, and top-level
	 * folders whose name is already used are given a new default name.
	 * @param parent is the folder to add items to
	 * @param node is the node to add
	 */
	private static void addLoadedNode(FavoritesFolderNode parent, FavoritesNode node) {
		// A folder below the top level is dissolved: its children are moved into the parent one by
		// one, recursively.
		if (node instanceof FavoritesFolderNode && parent != root) {
			FavoritesFolderNode nestedFolder = (FavoritesFolderNode) node;
			// Copy taken because the loop removes children from the nested folder.
			List<FavoritesNode> children = new ArrayList<FavoritesNode>(nestedFolder.getChildren());
			for (FavoritesNode child : children) {
				nestedFolder.deleteNode(child);
				addLoadedNode(parent, child);
			}
			return;
		} else if (node instanceof FavoritesFolderNode && hasTopLevelFolder(node.getName(), null)) {
			// A duplicate top-level folder name is replaced with the next default name instead of
			// failing the load.
			node.setName(nextFolderName(root));
		}

		parent.addNode(node);
	}
	
	/**
	 * Obtain a new default name
	 * @param parent
	 * @return
	 */
	private static String nextFolderName(FavoritesFolderNode parent) {
		String base = I18NHelper.getUIString("commonui_folder");
		// Numbering starts at 2, so names go "base", "base 2", "base 3" and so on.
		int index = 2;
		String name = base;
		while (hasTopLevelFolder(name, null)) {
			name = base + " " + (index++);	
		}
		
		return name;
	}
	
	/**
	 * Get the default folder name to be used when adding folders to the top-level of the favorites bar.
	 * @return
	 */
	public static String getDefaultFolderName() {
		return nextFolderName(root);
	}

	/**
	 * Normalize the folder name
	 * @param name
	 * @return
	 */
	private static String normalizeName(String name) {
		// Blank or whitespace-only names become null, which callers treat as "do nothing".
		if (name == null || name.trim().length() < 1) {
			return null;
		}
		
		return name.trim();
	}
	
	/**
	 * Determine if a top-level folder other than the ignored one has the given name.
	 * @param name
	 * @param ignoredFolder
	 * @return
	 */
	private static boolean hasTopLevelFolder(String name, FavoritesFolderNode ignoredFolder) {
		for (FavoritesNode child : root.getChildren()) {
			if (child instanceof FavoritesFolderNode && child != ignoredFolder && child.getName().equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Determine if the node's parent has another child with the same name.
	 * @param node
	 * @return
	 */
	private static boolean hasSiblingName(FavoritesNode node, String name) {
		FavoritesFolderNode parent = node.getParent();
		if (parent == null) {
			return false;
		}
		for (FavoritesNode child : parent.getChildren()) {
			if (child != node && child.getName().equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}
}
