package com.talribex.favorites;

import com.talribex.common.XMLUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * History items available for the history menu
 */
public class BrowserHistoryManager {

	/**
	 * Upper bound on history length; adding a new node when full drops the oldest entry first.
	 */
	private static final int MAX_SIZE = 15;
	
	/**
	 * Shared across all instances because every method but fromXml is static; newest item is at
	 * index 0.
	 */
	private static final List<FavoritesNode> items = new ArrayList<FavoritesNode>(); 
	
	/**
	 * Add a newly visited node.  If the node is already in the list, then it is moved to the top.
	 * @param node
	 */
	public static void addHistoryItem(FavoritesNode node) {
		// Matching is by type and user object, not by identity, so a fresh node for the same
		// object replaces the old entry.
		int existingIndex = findHistoryItemIndex(node);
		if (existingIndex >= 0) {
			// Just move to the top.
			items.remove(existingIndex);
			// The new node replaces the old one, so later lookups see the latest instance.
			items.add(0, node);
		} else {
			// Move to top, and trim down if necessary.
			if (items.size() >= MAX_SIZE) {
				// Removes the last slot so the size stays at MAX_SIZE after the insert at index 0,
				// e.g. 15 items become 14 then 15 again.
				items.remove(MAX_SIZE-1);
			}
			items.add(0, node);
		}
	}
	
	/**
	 * Look for the same node in the history
	 * @param node
	 * @return position in items, or -1 if not found
	 */
	private static int findHistoryItemIndex(FavoritesNode node) {
		if (node == null) {
			return -1;
		}
		for (int i=0; i<items.size(); ++i) {
			FavoritesNode item = items.get(i);
			// A null user object on a stored item would throw here; folders carry an empty string,
			// so they still compare.
			if (item.getType() == node.getType() && item.getUserObject().equals(node.getUserObject())) {
				return i;
			}
		}

		return -1;
	}
	
	/**
	 * Get the history items.
	 * @note the items should be treated as readonly
	 * @return
	 */
	public static List<FavoritesNode> getHistoryItems() {
		// A copy, so callers can iterate while history changes, though the nodes themselves are
		// shared.
		return new ArrayList<FavoritesNode>(items);
	}
	
	/**
	 * Convert from XML, loading the history
	 */
	public void fromXml(String xml) throws Exception {
		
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
				// Items are appended in document order with no size check and no clearing, so
				// loading twice duplicates entries and can exceed MAX_SIZE.
				FavoritesNode temp = FavoritesManager.createFavorite(null, child);
				items.add(temp);
			}
		}
	}

	/**
	 * Convert the history into XML
	 * @return
	 */
	public static String toXml() throws Exception {
		Document xmlDoc = XMLUtils.createDocument();
		Element main = xmlDoc.createElement(FavoritesManager.ROOT_TAG);

		// Write out the history
		for (FavoritesNode temp : items) {
			FavoritesManager.toXML(temp, main);
		}
		
		xmlDoc.appendChild(main);
		return XMLUtils.convertToText(xmlDoc);
	}
}
