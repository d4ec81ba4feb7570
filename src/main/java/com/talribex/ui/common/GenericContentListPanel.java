/*
 * Lists objects in a filterable, single-selection-by-default table under a toolbar with refresh,
 * print, optional create and drop buttons, extra caller-supplied buttons and a filter field.
 * Subclasses supply the table format, the filterator, the tooltips and the createInt, dropInt and
 * refreshObjectsInt work. create and drop reload the list through refreshObjects only when their
 * hook reports success. Selection changes re-enable the buttons through selectionChanged. A
 * double-click opens the row in the browser tree, and right-click builds a popup from subclass
 * items plus an add-to-favorites entry.
 */
package com.talribex.ui.common;

import ca.odell.glazedlists.TextFilterator;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.favorites.FavoritesDatabaseObject;
import com.talribex.favorites.FavoritesNode;
import com.talribex.model.ConsumerGroup;
import com.talribex.ui.BrowserPanel;
import com.talribex.ui.MessageDialog;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generic panel listing content objects in a filterable table.
 */
public abstract class GenericContentListPanel<T> extends JPanel {

    private static final Logger LOG = LoggerFactory.getLogger(GenericContentListPanel.class);
    
    /**
     * Built in the constructor from the subclass hooks. Its selection feeds getSelection, the
     * context menu and button enabling, and its row count decides whether printing is enabled.
     */
    protected SoloTable<T> table = null;
    /**
     * Used for double-click navigation, for printing the table and for adding favorites to the
     * bar, each through its main frame.
     */
    protected BrowserPanel browserPanel;
    protected Environment env;

    /**
     * Buttons.
     */
    protected JButton refreshObjectsButton;
    protected JButton printObjectsButton;
    /**
     * Create and drop buttons are always constructed, but they are only placed on the toolbar when
     * their icon is non-null. selectionChanged still enables or disables the drop button even when
     * it is not shown.
     */
    protected JButton createObjectButton;                   
    protected JButton dropObjectButton;

    /**
     * Constructor.
     *
     * @param browserPanel Browser panel
     * @param refreshIcon Refresh icon
     */
    public GenericContentListPanel(BrowserPanel browserPanel, ImageIcon refreshIcon, ImageIcon printIcon, ImageIcon createIcon, 
            ImageIcon dropIcon) {
        // Delegates with an empty list, so the toolbar gets no extra buttons.
        this(browserPanel, refreshIcon, printIcon, createIcon, dropIcon, new ArrayList<AbstractButton>());
    }

    /**
     * Constructor.
     *
     * @param browserPanel Browser panel
     * @param refreshIcon Refresh icon
     * @param additionalButtons Additional buttons
     */
    public GenericContentListPanel(BrowserPanel browserPanel, ImageIcon refreshIcon, ImageIcon printIcon, ImageIcon createIcon, 
            ImageIcon dropIcon, List<? extends AbstractButton> additionalButtons) {
        setLayout(new BorderLayout());

        JPanel objectToolbar = new JPanel(new GridBagLayout());

        this.browserPanel = browserPanel;
        this.env = Environment.getEnv();
        // The abstract hooks used here and for the tooltips below run during this superclass
        // constructor, before a subclass's own fields are initialised, so overrides must not rely
        // on those fields.
        table = new SoloTable<>(getEmptyTableFormat(), getSelectionMode(), true, getFilterator(), null);
        table.addMouseListener(new MouseAdapter() {
            
            // The popup check runs on both press and release because Swing platforms differ in
            // which of the two events reports isPopupTrigger.
            @Override
            public void mousePressed(MouseEvent e) {
                showContextMenu(e);
            }
            
            @Override
            public void mouseReleased(MouseEvent e) {
                showContextMenu(e);
            }
            
            @Override
            public void mouseClicked(MouseEvent e) {
                Point point = e.getPoint();
                int row = table.rowAtPoint(point);
                // rowAtPoint gives -1 below the last row, so the bounds check keeps double-clicks
                // on empty table space from selecting anything in the tree.
                if (e.getClickCount() == 2 && row >= 0 && row < table.listSize()) {
                    browserPanel.selectTreeObject(table.getObject(row));
                }
            }
        });

        refreshObjectsButton = UIUtils.setQueryPanelButton(new JButton(refreshIcon));
        refreshObjectsButton.addActionListener(action -> refreshObjects());
        refreshObjectsButton.setToolTipText(getRefreshTooltip());
    
        createObjectButton = UIUtils.setQueryPanelButton(new JButton(createIcon));
        createObjectButton.addActionListener(action -> create());
        createObjectButton.setToolTipText(getCreateTooltip());
    
        dropObjectButton = UIUtils.setQueryPanelButton(new JButton(dropIcon));
        dropObjectButton.addActionListener(action -> drop());
        dropObjectButton.setToolTipText(getDropTooltip());
    
        printObjectsButton = UIUtils.setQueryPanelButton(new JButton(printIcon));
        printObjectsButton.addActionListener(action -> browserPanel.getMainFrame().print(table));
        printObjectsButton.setToolTipText(getPrintTooltip());

        JTextField objectEdit = table.getFilterEditControl();
        Dimension objectDim = objectEdit.getPreferredSize();
        // Column counter: each toolbar component takes the next gridx, so an omitted create or
        // drop button shifts every later component one column left.
        int i = 0;
        // Fixes the filter field at 150 pixels wide while keeping its natural height.
        objectEdit.setPreferredSize(new Dimension(150, (int) objectDim.getHeight()));
        objectToolbar.add(refreshObjectsButton, new GridBagConstraints(i++, 0, 1, 1, 0.1, 0.3, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        objectToolbar.add(printObjectsButton, new GridBagConstraints(i++, 0, 1, 1, 0.1, 0.3, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));

        if (null != createIcon) {
            objectToolbar.add(createObjectButton, new GridBagConstraints(i++, 0, 1, 1, 0.1, 0.3, 
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        }
        if (null != dropIcon) {
            objectToolbar.add(dropObjectButton, new GridBagConstraints(i++, 0, 1, 1, 0.1, 0.3, 
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        }
        for (AbstractButton button : additionalButtons) {
            objectToolbar.add(button, new GridBagConstraints(i++, 0, 1, 1, 0.1, 0.3, 
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        }
        // The blank label is the only cell with weightx 1.0, so it absorbs spare width and keeps
        // the buttons on the left and the filter label and field on the right.
        objectToolbar.add(new JLabel("  "), new GridBagConstraints(i++, 0, 1, 1, 1.0, 0.3, 
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        objectToolbar.add(new JLabel(I18NHelper.getUIString("commonui_filter") + " :"), new GridBagConstraints(i++, 0, 1, 1, 0.05, 0.3, 
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        // Last column, so i is used without incrementing.
        objectToolbar.add(objectEdit, new GridBagConstraints(i, 0, 1, 1, 0.05, 0.3, 
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));

        add(objectToolbar, BorderLayout.NORTH);
        JScrollPane tableSP = new JScrollPane(table);
        add(tableSP, BorderLayout.CENTER);

        // Listeners
        table.getSelectionModel().addListSelectionListener((ListSelectionEvent e) -> {
            // Skipping adjusting events makes selectionChanged run once per finished change rather
            // than repeatedly while the user drags across rows.
            if (!e.getValueIsAdjusting()) {
                selectionChanged();
            }
        });
    }
    
    /**
     * Subclasses override this to allow multi-row selection; getSelection and the context menu
     * then handle several objects.
     */
    protected int getSelectionMode() {
        return ListSelectionModel.SINGLE_SELECTION;
    }

    protected List<T> getSelection() {
        return table.getSelection();
    }
    
    /**
     * Shows the row popup only for popup-trigger clicks on a real row. A right-click on an
     * unselected row first makes it the only selection, while a right-click inside an existing
     * multi-selection keeps it. Each menu builder gets its own copy of the selection list.
     */
    private void showContextMenu(MouseEvent event) {
        if (!event.isPopupTrigger()) {
            return;
        }
        
        Point point = event.getPoint();
        int row = table.rowAtPoint(point);
        if (row < 0) {
            return;
        }
        
        if (!table.getSelectionModel().isSelectedIndex(row)) {
            table.getSelectionModel().setSelectionInterval(row, row);
        }
        
        JPopupMenu menu = new JPopupMenu();
        addContextMenuItems(menu, new ArrayList<>(getSelection()));
        addFavoriteMenuItem(menu, new ArrayList<>(getSelection()));
        
        // When no subclass items and no favorite entry were added, no empty popup appears.
        if (menu.getComponentCount() > 0) {
            menu.show(table, event.getX(), event.getY());
        }
    }
    
    /**
     * Hook for subclass menu items; the default adds none, leaving only the possible favorite
     * entry.
     */
    protected void addContextMenuItems(JPopupMenu menu, List<T> selection) {
    }
    
    private void addFavoriteMenuItem(JPopupMenu menu, List<T> selection) {
        // The favorite entry is offered only for exactly one selected object, and only when
        // getFavoriteNode recognises its type.
        if (selection.size() != 1) {
            return;
        }
        
        T selectedObject = selection.get(0);
        FavoritesNode node = getFavoriteNode(selectedObject);
        if (node == null) {
            return;
        }
        
        // A separator is needed only when subclass items precede the favorite entry.
        if (menu.getComponentCount() > 0) {
            menu.addSeparator();
        }
        
        JMenuItem addFavoriteItem = new JMenuItem(I18NHelper.getUIString("browsertree_popup_add_favorite_bar"), node.getIcon());
        addFavoriteItem.addActionListener(action -> browserPanel.getMainFrame().addFavoriteToBar(node));
        menu.add(addFavoriteItem);
    }
    
    /**
     * Builds a parentless favorites node for the two supported object kinds, labelled by the
     * object's toString. Any other type returns null, so no favorite entry is offered.
     */
    private FavoritesNode getFavoriteNode(T selectedObject) {
        if (selectedObject instanceof FavoritesDatabaseObject) {
            FavoritesDatabaseObject favoriteObject = (FavoritesDatabaseObject)selectedObject;
            return new FavoritesNode(null, favoriteObject.getType(), favoriteObject.getUserObject(), selectedObject.toString());
        }
        
        if (selectedObject instanceof ConsumerGroup) {
            ConsumerGroup group = (ConsumerGroup)selectedObject;
            return new FavoritesNode(null, group.getFavoriteType(), group.getFavoriteUserObject(), group.toString());
        }
        
        return null;
    }

    /**
     * Selection changed
     */
    protected void selectionChanged() {
        // Drop needs exactly one selected object, so zero or several selected rows disable it;
        // print needs at least one row in the list.
        dropObjectButton.setEnabled(getSelection().size() == 1);
        printObjectsButton.setEnabled(this.table.listSize() > 0);
    }

    /**
     * Create a new object
     */
    public void create() {
        // Only a successful create reloads the list, so a cancelled or failed create leaves the
        // table and its selection untouched.
        boolean created = createInt();
        if (created) {
            refreshObjects();
        }
    }

    /**
     * Drop the selected object
     */
    public void drop() {
        boolean dropped = dropInt();
        if (dropped) {
            refreshObjects();
        }
    }
    
    /**
     * Get a list of the objects and add to table
     */
    public void refreshObjects() {
        // Shows a wait cursor while the subclass reloads the table, and the finally block restores
        // the default cursor on both success and failure. On an exception the error is logged and
        // shown in a dialog, and the print-button update and first-row selection are skipped.
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            refreshObjectsInt();
            printObjectsButton.setEnabled(this.table.listSize() > 0);
            // Selecting the first row fires the selection listener, which brings the drop and
            // print buttons up to date for the new contents.
            table.selectFirstRow();
        } catch (Exception ex) {
            LOG.error("Error refreshing content list objects", ex);
            MessageDialog.showExceptionDialog(this, ex, "genericcontentpanel_error_loading_objects");
            return;
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Set renderer to be a toggle button renderer
     *
     * @param colIndex Column index
     */
    public void setBooleanRenderer(int colIndex) {
        table.setBooleanRenderer(colIndex);
    }

    /**
     * Set renderer to be a tristate button renderer
     *
     * @param colIndex Column index
     */
    public void setTristateRenderer(int colIndex) {
        table.setTristateRenderer(colIndex);
    }

    /**
     * Create a new object
     */
    protected abstract boolean createInt();

    /**
     * Drop the selected object
     */
    protected abstract boolean dropInt();

    /**
     * Get a list of the objects and add to table
     */
    public abstract void refreshObjectsInt() throws Exception;

    /**
     * Get the refresh tooltip for the table
     */
    public abstract String getRefreshTooltip();

    /**
     * Get the print tooltip for the table
     */
    public abstract String getPrintTooltip();

    /**
     * Get the drop tooltip for the table
     */
    public abstract String getDropTooltip();

    /**
     * Get the create tooltip for the table
     */
    public abstract String getCreateTooltip();

    /**
     * Get the filterator for the table
     */
    public abstract TextFilterator getFilterator();

    /**
     * Get table format for empty table
     */
    public abstract SoloTableFormat getEmptyTableFormat();
}
