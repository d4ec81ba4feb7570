package com.talribex.favorites;

import java.util.ArrayList;
import java.util.List;

/**
 * Specified for folders within the favorites bar.
 */
public class FavoritesFolderNode extends FavoritesNode {

	/** Children nodes */
	private final List<FavoritesNode> children = new ArrayList<FavoritesNode>();
	
	/**
	 * Constructor
	 * @param parent
	 * @param name
	 */
	public FavoritesFolderNode(FavoritesFolderNode parent, String name) {
		// Folders get an empty user object, so equality and lookups that call equals on it do not
		// hit null.
		super(parent, TYPE_FOLDER, "", name);
	}
	
	/**
	 * Get the children nodes
	 * @return
	 */
	public List<FavoritesNode> getChildren() {
		// Returns the live list; callers that change it skip the parent updates done by addNode
		// and deleteNode.
		return children;
	}
	
	/**
	 * Add the node at the end of the children
	 * @param node
	 */
	public void addNode(FavoritesNode node) {
		addNode(node, children.size());
	}
	
	/**
	 * Add the node at the given position
	 * @param node
	 * @param index
	 */
	public void addNode(FavoritesNode node, int index) {
		if (node == null) {
			return;
		}
		// Out-of-range indexes are clamped to 0..size instead of throwing.
		if (index < 0) {
			index = 0;
		}
		if (index > children.size()) {
			index = children.size();
		}

		children.add(index, node);
		// Sets the parent here, so callers need not; this overwrites any previous parent without
		// removing the node from that parent's list.
		node.setParent(this);
	}
	
	/**
	 * Delete the node from the children
	 * @param node
	 */
	public void deleteNode(FavoritesNode node) {
		int index = indexOfNode(node);
		if (index >= 0) {
			children.remove(index);
		}

		if (index >= 0 && node != null) {
			// The parent is cleared only if the node was really a child of this folder.
			node.setParent(null);
		}
	}

	/**
	 * Determine the position of the node in children.
	 * @param node
	 * @return
	 */
	public int indexOfNode(FavoritesNode node) {
		for (int i=0; i<children.size(); ++i) {
			// Identity comparison; equals on FavoritesNode compares user objects and would treat
			// distinct nodes as the same.
			if (children.get(i) == node) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Get the number of children.
	 * @return
	 */
	public int getChildCount() {
		return children.size();
	}
	
	/**
	 * Determine if the folder has a child with the given name.
	 * @param name
	 * @return
	 */
	public boolean hasChild(String name) {
		return null != findChild(name);
	}

	/**
	 * Find the child with the name
	 * @param name
	 * @return
	 */
	public FavoritesNode findChild(String name) {
		for (FavoritesNode temp : children) {
			// Unlike the bar managers, this match is case sensitive.
			if (temp.getName().equals(name)) {
				return temp;
			}
		}

		return null;
	}
}
