/*
 * Shows favorites as a single row of toolbar buttons, moving those that don't fit into a menu
 * opened by a trailing arrow button. Every change goes through FavoritesBarManager and is followed
 * by refresh, which rebuilds all buttons from the manager's current list and splits them again
 * between the toolbar and overflowNodes; a resize triggers the same rebuild. Folder buttons open a
 * popup of their leaf descendants, other buttons pass their favorite to
 * mainFrame.favoriteSelected, and popup-trigger clicks open menus for rename, delete and folder
 * actions. Buttons, menus and menu items carry their node in a client property, so one shared
 * transfer handler can drag nodes and work out where they land.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.favorites.FavoritesBarManager;
import com.talribex.favorites.FavoritesFolderNode;
import com.talribex.favorites.FavoritesNode;
import com.talribex.favorites.FavoritesNodeSelection;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.IllegalComponentStateException;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

public class FavoritesBar extends JPanel {
	/**
	 * Client-property key linking each button, menu and menu item to its node; the transfer
	 * handler reads it both to build the dragged data and to find the drop target.
	 */
	private static final String NODE_PROPERTY = "favoritesNode";
	private final MainFrame mainFrame;
	private final JToolBar toolbar = new JToolBar();
	private final JButton addFolderButton = new JButton(IconHelper.getAdd());
	private final JButton overflowButton = new JButton(IconHelper.getArrow());
	private final FavoritesTransferHandler transferHandler = new FavoritesTransferHandler();
	/**
	 * Favorites that did not fit on the toolbar in the last rebuild, kept in bar order; rewritten
	 * by every rebuildToolbar and read by showOverflowPopup.
	 */
	private final List<FavoritesNode> overflowNodes = new ArrayList<>();
	
	public FavoritesBar(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
		
		//Basic setup
		toolbar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
		toolbar.setFloatable(false);
		toolbar.setTransferHandler(transferHandler);
		// A preferred width of 1 keeps the number of favorites from widening the panel, so the
		// width rebuildToolbar measures against comes from the container.
		toolbar.setPreferredSize(new Dimension(1, 32));
		initAddFolderButton();
		initOverflowButton();
		
		toolbar.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent event) {
				showBarPopup(event);
			}
			
			public void mouseReleased(MouseEvent event) {
				showBarPopup(event);
			}
		});
		
		//Auto-rebuild layout
		addComponentListener(new ComponentAdapter() {
			// The split between toolbar and overflow depends on the current width, so each resize
			// recomputes it.
			public void componentResized(ComponentEvent event) {
				rebuildToolbar();
			}
		});
		
		//Layout
		this.setLayout(new BorderLayout());
		this.add(toolbar, BorderLayout.CENTER);
		this.add(overflowButton, BorderLayout.EAST);
		// getWidth is still 0 at this point, so this first build puts every favorite on the
		// toolbar until the first resize arrives.
		refresh();
	}
	
	//PUBLIC METHODS
	// ------------------------------------------------------------------------
	public void addFavorite(FavoritesNode node) {
		// Manager failures are shown in an exception dialog rather than thrown, and the bar is
		// rebuilt only when the add succeeds.
		try {
			FavoritesBarManager.addFavorite(node);
			refresh();
		} catch (Exception ex) {
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
		}
	}
	
	public void refresh() {
		rebuildToolbar();
	}
	
	//PRIVATE METHODS
	// ------------------------------------------------------------------------
	private void rebuildToolbar() {
		// Works in two passes. The first creates a fresh button for every favorite and adds their
		// preferred widths to the add-folder button's width to decide whether anything overflows.
		// The second lays the buttons out against a width reduced by the overflow button when
		// needed.
		final List<FavoritesNode> nodes = FavoritesBarManager.getFavorites();
		final List<JButton> buttons = new ArrayList<>();
		int totalWidth = getWidth();
		final int addFolderWidth = addFolderButton.getPreferredSize().width;
		final int overflowWidth = overflowButton.getPreferredSize().width;
		int usedWidth = addFolderWidth;
		boolean hasOverflow = false;
		
		//Get available width
		if (totalWidth <= 0) {
			totalWidth = Integer.MAX_VALUE; //We have no size info yet, so just don't break anything
		}
		
		//Determine if we need a trailing overflow button
		for (FavoritesNode node : nodes) {
			JButton button = createButton(node);
			buttons.add(button);
			usedWidth += button.getPreferredSize().width;
			// Once the running sum passes the width, the flag stays set; the loop still finishes
			// so that every node gets a button for the second pass.
			if (usedWidth > totalWidth) {
				hasOverflow = true;
			}
		}
		
		//Re-calculate available width based on trailing button
		final int availableWidth = hasOverflow ? Math.max(addFolderWidth, totalWidth - overflowWidth) : totalWidth;
		
		//Lay the toolbar out
		toolbar.removeAll();
		toolbar.add(addFolderButton);
		// Cleared before the layout so the overflow menu lists only what is left over from this
		// rebuild.
		overflowNodes.clear();
		usedWidth = addFolderWidth;
		boolean overflowStarted = false;
		for (int i=0; i<nodes.size(); i++) {
			final FavoritesNode node = nodes.get(i);
			final JButton button = buttons.get(i);
			int buttonWidth = button.getPreferredSize().width;
			// Once one button goes to overflow, every later one does too, so the toolbar always
			// shows an unbroken prefix of the list. Example: a width of 300 with 24-pixel arrow
			// and add-folder buttons leaves 276; three 100-pixel buttons place the first two (used
			// 224) and overflow the third, since 324 > 276.
			if (hasOverflow && (overflowStarted || usedWidth + buttonWidth > availableWidth)) {
				overflowStarted = true;
				overflowNodes.add(node);
			} else {
				toolbar.add(button);
				usedWidth += buttonWidth;
			}
		}
		overflowButton.setVisible(!overflowNodes.isEmpty());
		
		//Redraw it
		revalidate();
		repaint();
	}
	
	private JButton createButton(final FavoritesNode node) {
		final JButton button = new JButton(node.getName(), node.getIcon());
		// This stored node is what createTransferable exports when dragging, and what
		// getDropTarget reads when something is dropped on this button.
		button.putClientProperty(NODE_PROPERTY, node);
		button.setFocusable(false);
		button.setToolTipText(node.getToolTip());
		button.setTransferHandler(transferHandler);
		
		// A folder button opens its contents below itself instead of selecting anything.
		button.addActionListener(e -> {
			if (node instanceof FavoritesFolderNode) {
				showFolderPopup((FavoritesFolderNode) node, button);
			} else {
				mainFrame.favoriteSelected(node);
			}
		});
		
		// Both press and release are passed on because platforms differ in which one is the popup
		// trigger; showNodePopup ignores the other.
		button.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent event) {
				showNodePopup(event, node);
			}
			
			public void mouseReleased(MouseEvent event) {
				showNodePopup(event, node);
			}
		});
		
		button.addMouseMotionListener(new MouseAdapter() {
			public void mouseDragged(MouseEvent event) {
				// A drag made with the popup-trigger button is ignored; any other drag exports
				// this button's node as a move.
				if (!event.isPopupTrigger()) {
					button.getTransferHandler().exportAsDrag(button, event, TransferHandler.MOVE);
				}
			}
		});
		
		return button;
	}
	
	private void initAddFolderButton() {
		addFolderButton.setFocusable(false);
		addFolderButton.setBorderPainted(false);
		addFolderButton.setContentAreaFilled(false);
		addFolderButton.setToolTipText(I18NHelper.getUIString("commonui_create_folder"));
		// This fixed 24-pixel width is the addFolderWidth that rebuildToolbar reserves before
		// placing any favorite.
		addFolderButton.setPreferredSize(new Dimension(24, 24));
		addFolderButton.addActionListener(e -> addFolder());
	}
	
	private void initOverflowButton() {
		overflowButton.setFocusable(false);
		overflowButton.setBorderPainted(false);
		overflowButton.setContentAreaFilled(false);
		overflowButton.setPreferredSize(new Dimension(24, 24));
		// Starts hidden; rebuildToolbar shows it whenever overflowNodes is non-empty.
		overflowButton.setVisible(false);
		overflowButton.addActionListener(e -> showOverflowPopup());
	}
	
	private void showOverflowPopup() {
		if (overflowNodes.isEmpty()) {
			return;
		}
		
		JPopupMenu popup = new JPopupMenu();
		for (FavoritesNode node : overflowNodes) {
			// In the overflow menu, folders become submenus, whereas on the bar they open a popup
			// when clicked.
			if (node instanceof FavoritesFolderNode) {
				popup.add(createOverflowFolderMenu((FavoritesFolderNode) node));
			} else {
				popup.add(createFolderMenuItem(node));
			}
		}
		popup.show(overflowButton, 0, overflowButton.getHeight());
	}
	
	private JMenu createOverflowFolderMenu(final FavoritesFolderNode folder) {
		final JMenu menu = new JMenu(folder.getName());
		menu.putClientProperty(NODE_PROPERTY, folder);
		menu.setIcon(folder.getIcon());
		menu.setToolTipText(folder.getToolTip());
		menu.setTransferHandler(transferHandler);
		// The submenu holds the folder's leaf descendants, flattened by addFolderChildren.
		addFolderChildren(menu.getPopupMenu(), folder);
		
		menu.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent event) {
				showNodePopup(event, folder);
			}
			
			public void mouseReleased(MouseEvent event) {
				showNodePopup(event, folder);
			}
		});
		
		menu.addMouseMotionListener(new MouseAdapter() {
			public void mouseDragged(MouseEvent event) {
				if (!event.isPopupTrigger()) {
					// The enclosing popup is closed before the drag begins, so the menu does not
					// stay open during the drag.
					Component p = SwingUtilities.getAncestorOfClass(JPopupMenu.class, menu);
					if (p != null) {
						p.setVisible(false);
					}
					menu.getTransferHandler().exportAsDrag(menu, event, TransferHandler.MOVE);
				}
			}
		});
		
		return menu;
	}
	
	private void showFolderPopup(FavoritesFolderNode folder, Component invoker) {
		final JPopupMenu popup = new JPopupMenu();
		addFolderChildren(popup, folder);
		// A folder with no children shows no popup.
		if (folder.getChildCount() > 0) {
			popup.show(invoker, 0, invoker.getHeight());
		}
	}
	
	private void addFolderChildren(JPopupMenu popup, FavoritesFolderNode folder) {
		// Subfolders get no entry of their own; their leaves are added recursively into the same
		// popup. For a folder holding leaf x and a subfolder with leaf y, the popup lists x and
		// then y.
		for (FavoritesNode child : folder.getChildren()) {
			if (child instanceof FavoritesFolderNode) {
				addFolderChildren(popup, (FavoritesFolderNode) child);
			} else {
				popup.add(createFolderMenuItem(child));
			}
		}
	}
	
	private JMenuItem createFolderMenuItem(final FavoritesNode node) {
		final JMenuItem item = new JMenuItem(node.getName(), node.getIcon());
		item.putClientProperty(NODE_PROPERTY, node);
		item.setToolTipText(node.getToolTip());
		item.setTransferHandler(transferHandler);
		
		item.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent event) {
				showNodePopup(event, node);
			}
			
			public void mouseReleased(MouseEvent event) {
				// A popup-trigger release opens the node menu instead of selecting. Releases of
				// buttons other than the left are ignored. A left release closes the containing
				// popup and then selects the favorite.
				if (event.isPopupTrigger()) {
					showNodePopup(event, node);
					return;
				}
				if (!SwingUtilities.isLeftMouseButton(event)) {
					return;
				}
				Component p = SwingUtilities.getAncestorOfClass(JPopupMenu.class, item);
				if (p != null) {
					p.setVisible(false);
				}
				mainFrame.favoriteSelected(node);
			}
		});
		
		item.addMouseMotionListener(new MouseAdapter() {
			public void mouseDragged(MouseEvent event) {
				if (!event.isPopupTrigger()) {
					Component p = SwingUtilities.getAncestorOfClass(JPopupMenu.class, item);
					if (p != null) {
						p.setVisible(false);
					}
					item.getTransferHandler().exportAsDrag(item, event, TransferHandler.MOVE);
				}
			}
		});
		
		return item;
	}
	
	private void showBarPopup(MouseEvent event) {
		if (!event.isPopupTrigger()) {
			return;
		}
		
		// findComponentAt returns the deepest component at the point, so this menu only opens on
		// empty toolbar space; clicks on a button are left to that button's own menu.
		if (toolbar.findComponentAt(event.getPoint()) != toolbar) {
			return;
		}
		
		final JPopupMenu popup = new JPopupMenu();
		final JMenuItem addFolder = new JMenuItem(I18NHelper.getUIString("commonui_create_folder"), IconHelper.getFileOpen());
		final JMenuItem removeAll = new JMenuItem(I18NHelper.getUIString("favoritesbar_remove_all"), IconHelper.getDelete());
		
		addFolder.addActionListener(e -> addFolder());
		popup.add(addFolder);
		
		// Disabled when the manager reports no favorites.
		removeAll.setEnabled(FavoritesBarManager.hasFavorites());
		removeAll.addActionListener(e -> removeAllFavorites());
		popup.add(removeAll);
		
		popup.show(toolbar, event.getX(), event.getY());
	}
	
	private void showNodePopup(MouseEvent event, final FavoritesNode node) {
		if (!event.isPopupTrigger()) {
			return;
		}
		
		final JPopupMenu popup = new JPopupMenu();
		// Folders get no show-in-tree entry but do get an empty-folder entry; every node gets
		// rename and delete.
		if (!(node instanceof FavoritesFolderNode)) {
			final JMenuItem showItem = new JMenuItem(I18NHelper.getUIString("favoritesbar_show_in_browser_tree"), IconHelper.getBrowser());
			showItem.addActionListener(e -> mainFrame.favoriteSelected(node));
			popup.add(showItem);
		}
		final JMenuItem renameItem = new JMenuItem(I18NHelper.getUIString("commonui_rename"), IconHelper.getEdit());
		renameItem.addActionListener(e -> renameNode(node));
		popup.add(renameItem);
		
		if (node instanceof FavoritesFolderNode) {
			JMenuItem emptyFolderItem = createEmptyFolderMenuItem((FavoritesFolderNode) node);
			popup.add(emptyFolderItem);
		}
		
		final JMenuItem deleteItem = new JMenuItem(I18NHelper.getUIString("commonui_delete"), IconHelper.getDelete());
		deleteItem.addActionListener(e -> deleteNode(node));
		popup.add(deleteItem);
		
		showPopupAtEvent(popup, event);
	}
	
	private void showPopupAtEvent(JPopupMenu popup, MouseEvent event) {
		// The menu is anchored to the main frame's content pane rather than to the clicked
		// component, with the click's screen position converted into that pane's coordinates.
		Component invoker = mainFrame.getContentPane();
		Point point;
		// If the event's screen location is not available, the pointer position is used instead.
		// With no pointer info at all, the menu is not shown.
		try {
			point = event.getLocationOnScreen();
		} catch (IllegalComponentStateException ex) {
			// Fall back to the current pointer location
			if (MouseInfo.getPointerInfo() == null) {
				return;
			}
			point = MouseInfo.getPointerInfo().getLocation();
		}
		SwingUtilities.convertPointFromScreen(point, invoker);
		popup.show(invoker, point.x, point.y);
	}
	
	private JMenuItem createEmptyFolderMenuItem(final FavoritesFolderNode folder) {
		JMenuItem item = new JMenuItem(I18NHelper.getUIString("favoritesbar_empty_folder"), IconHelper.getDelete());
		// Disabled for a folder with no children.
		item.setEnabled(folder.getChildCount() > 0);
		item.addActionListener(e -> emptyFolder(folder));
		return item;
	}
	
	private void addFolder() {
		Object valueObj = JOptionPane.showInputDialog(this,
				I18NHelper.getUIString("browsertree_popup_folder_name"),
				I18NHelper.getUIString("favoritesbar_add_folder_title"),
				JOptionPane.PLAIN_MESSAGE,
				null,
				null,
				FavoritesBarManager.getDefaultFolderName());
		
		// A null result means the dialog was cancelled. Any other text, even empty, goes to the
		// manager as typed.
		if (valueObj == null) {
			return;
		}
		
		String value = valueObj.toString();
		
		try {
			FavoritesBarManager.addFolder(value);
			refresh();
		} catch (Exception ex) {
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
		}
	}
	
	private void deleteNode(FavoritesNode node) {
		try {
			FavoritesBarManager.deleteNode(node);
			refresh();
		} catch (Exception ex) {
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
		}
	}
	
	private void removeAllFavorites() {
		try {
			FavoritesBarManager.removeAllFavorites();
			refresh();
		} catch (Exception ex) {
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
		}
	}
	
	private void emptyFolder(FavoritesFolderNode folder) {
		try {
			FavoritesBarManager.emptyFolder(folder);
			refresh();
		} catch (Exception ex) {
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
		}
	}
	
	private void renameNode(FavoritesNode node) {
		Object valueObj = JOptionPane.showInputDialog(this,
				I18NHelper.getUIString("favoritesbar_rename_prompt"),
				I18NHelper.getUIString("commonui_rename"),
				JOptionPane.PLAIN_MESSAGE,
				null,
				null,
				node.getName());
		
		// Cancelling leaves the name unchanged; otherwise the manager decides whether the new name
		// is acceptable.
		if (valueObj == null) {
			return;
		}
		
		String value = valueObj.toString();
		
		try {
			FavoritesBarManager.renameNode(node, value);
			refresh();
		} catch (Exception ex) {
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
		}
	}
	
	//INNER CLASSES
	// ------------------------------------------------------------------------
	private class FavoritesTransferHandler extends TransferHandler {
		/**
		 * Only moves are offered, so dragging never copies a favorite.
		 */
		public int getSourceActions(JComponent c) {
			return MOVE;
		}
		
		protected Transferable createTransferable(JComponent c) {
			// The toolbar itself carries no node, so this returns null for it and no drag starts
			// from empty bar space.
			final Object node = c.getClientProperty(NODE_PROPERTY);
			if (node instanceof FavoritesNode) {
				return new FavoritesNodeSelection((FavoritesNode) node);
			}
			return null;
		}
		
		public boolean canImport(TransferHandler.TransferSupport support) {
			// Any transfer carrying the favorites flavor is accepted, whichever component it is
			// dropped on.
			return support.isDataFlavorSupported(FavoritesNodeSelection.FAVORITES_NODE_FLAVOR);
		}
		
		public boolean importData(TransferHandler.TransferSupport support) {
			if (!canImport(support)) {
				return false;
			}
			
			try {
				final FavoritesNode node = (FavoritesNode) support.getTransferable().getTransferData(FavoritesNodeSelection.FAVORITES_NODE_FLAVOR);
				if (node == null) {
					return false;
				}
				
				// A folder dropped in the middle half of a folder button, or onto a menu item
				// inside a folder, gets a folder as parent and is refused below.
				DropTarget target = getDropTarget(support);
				
				//Folders can't be nested inside folders
				if (node instanceof FavoritesFolderNode && target.parent != FavoritesBarManager.getRoot()) {
					return false;
				}
				
				// A node the manager already holds is moved to the target position; a node from
				// elsewhere is added there.
				if (FavoritesBarManager.isManaged(node)) {
					FavoritesBarManager.moveNode(node, target.parent, target.index);
				} else {
					FavoritesBarManager.addFavorite(target.parent, node, target.index);
				}
				refresh();
				return true;
			} catch (Exception ex) {
				MessageDialog.showExceptionDialog(FavoritesBar.this, ex, "commonui_error");
			}
			return false;
		}
		
		private DropTarget getDropTarget(TransferHandler.TransferSupport support) {
			// A component with a node is a button, menu or menu item; anything else is the
			// toolbar, where the drop point's position among the buttons decides the index.
			final JComponent component = (JComponent) support.getComponent();
			Point point = support.getDropLocation().getDropPoint();
			
			Object targetNode = component.getClientProperty(NODE_PROPERTY);
			if (targetNode instanceof FavoritesNode) {
				return getButtonDropTarget((FavoritesNode) targetNode, component, point);
			} else {
				return getToolbarDropTarget(point);
			}
		}
		
		private DropTarget getButtonDropTarget(final FavoritesNode targetNode, final JComponent component, final Point point) {
			// On a folder, the middle half of the width means "into the folder", appending as its
			// last child. For example, on an 80-pixel folder button, x from 21 to 59 drops inside.
			if (targetNode instanceof FavoritesFolderNode && point.x > component.getWidth() / 4 && point.x < (component.getWidth() * 3) / 4) {
				return new DropTarget((FavoritesFolderNode) targetNode, ((FavoritesFolderNode) targetNode).getChildCount());
			} else {
				// A node with no parent is treated as a child of the root.
				FavoritesFolderNode parent = targetNode.getParent() == null ? FavoritesBarManager.getRoot() : targetNode.getParent();
				int index = parent.indexOfNode(targetNode);
				// Past the midpoint the drop goes after the target; for example, the right half of
				// the third button in its parent gives index 3.
				if (point.x > component.getWidth() / 2) {
					index++;
				}
				return new DropTarget(parent, index);
			}
		}
		
		private DropTarget getToolbarDropTarget(Point point) {
			// Overflowed favorites are not on the toolbar, so a drop past the middle of the last
			// visible button appends at the very end of the root list.
			int index = FavoritesBarManager.getRoot().getChildCount();
			int favoriteIndex = 0;
			// Walks the toolbar left to right, skipping the add-folder button and counting
			// favorites. The first button whose midpoint lies right of the drop point sets the
			// index, so a drop before the first button's middle gives 0.
			for (int i=0; i<toolbar.getComponentCount(); i++) {
				Component child = toolbar.getComponent(i);
				if (child == addFolderButton) {
					continue;
				}
				if (point.x < child.getX() + child.getWidth() / 2) {
					index = favoriteIndex;
					break;
				}
				favoriteIndex++;
			}
			return new DropTarget(FavoritesBarManager.getRoot(), index);
		}
	}
	
	/**
	 * Parent folder and child index at which a dropped node is placed.
	 */
	private static class DropTarget {
		private final FavoritesFolderNode parent;
		private final int index;
		
		private DropTarget(FavoritesFolderNode parent, int index) {
			this.parent = parent;
			this.index = index;
		}
	}
}
