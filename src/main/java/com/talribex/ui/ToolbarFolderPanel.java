/*
 * Builds a menu item with the node's icon and the given text; choosing the item passes that node
 * to the frame's favoriteSelected.
 */
package com.talribex.ui;

import com.talribex.favorites.FavoritesNode;

import javax.swing.JMenuItem;

public class ToolbarFolderPanel {
	
	public static JMenuItem addNode(FavoritesNode node, MainFrame mf, String text){
    JMenuItem item = new JMenuItem(text, node.getIcon());
    item.addActionListener(Event -> mf.favoriteSelected(node));
    return item;
	}
}
