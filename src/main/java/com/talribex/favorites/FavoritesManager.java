/*
 * Converts between favorites trees and DOM elements in both directions. createFavorite reads an
 * element's name, type and userobject attributes into a node, recursing into the child elements of
 * folder elements. toXML writes a node and its descendants back as favorite elements under a given
 * parent element.
 */
package com.talribex.favorites;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helper methods for a collection of favorites.
 */
public class FavoritesManager {

	/**
	 * The XML root tag
	 */
	public static String ROOT_TAG = "root";
	
	/**
	 * Create the given node using the XML node document
	 * @param parent
	 * @param temp
	 * @return
	 */
	public static FavoritesNode createFavorite(FavoritesFolderNode parent, Node temp) {
		NamedNodeMap attrs = temp.getAttributes();
		// Each of the three attributes must be present, because getNamedItem returns null for a
		// missing one.
		String name = attrs.getNamedItem(FavoritesNode.NAME_TAG).getNodeValue();
		String typeStr = attrs.getNamedItem(FavoritesNode.TYPE_TAG).getNodeValue();
		// The type attribute must be a decimal integer, or parseInt throws NumberFormatException.
		int type = Integer.parseInt(typeStr);
		String userObject = attrs.getNamedItem(FavoritesNode.USEROBJECT_TAG).getNodeValue();
		FavoritesNode ret;
		if (type == FavoritesNode.TYPE_FOLDER) {
			ret = new FavoritesFolderNode(parent, name);
			NodeList children = temp.getChildNodes();
			int iCount = children.getLength();
			for (int iIndex=0; iIndex<iCount; ++iIndex) {
				Node child = children.item(iIndex);
				if(child.getNodeType() == Node.ELEMENT_NODE) {
					// Children are built with the new folder as their parent, then appended in
					// document order.
					FavoritesNode newChild = createFavorite((FavoritesFolderNode)ret, child);
					((FavoritesFolderNode)ret).addNode(newChild);
				}
			}
		} else {
			ret = new FavoritesNode(parent, type, userObject, name);
		}
		return ret;
	}

	/**
	 * Convert the node into an XML document
	 * @param temp
	 * @param parent
	 */
	public static void toXML(FavoritesNode temp, Element parent) {
		Element child = parent.getOwnerDocument().createElement(FavoritesNode.FAVORITE_TAG);
		
		child.setAttribute(FavoritesNode.NAME_TAG, temp.getName());
		child.setAttribute(FavoritesNode.TYPE_TAG, "" + temp.getType());
		child.setAttribute(FavoritesNode.USEROBJECT_TAG, temp.getUserObject());
		
		// Only nodes that are folder instances have their children written. A type-1 node of the
		// base class is written as an empty element.
		if (temp.getType() == FavoritesNode.TYPE_FOLDER && temp instanceof FavoritesFolderNode) {
			List<FavoritesNode> children = ((FavoritesFolderNode)temp).getChildren();
			for (FavoritesNode newNode : children) {
				toXML(newNode, child);
			}
		}
		// The element is attached only after its whole subtree has been filled in.
		parent.appendChild(child);
	}
}
