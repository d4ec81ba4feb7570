/*
 * Builds the main browser view, a horizontal split pane with the object tree (topped by a history
 * button) on the left and a content panel on the right. The tree's selection model asks the
 * content panel before each change, so the panel can block leaving the item it shows. Each
 * selection change after setup records the tree's current favorites node in the browser history,
 * and the history button lists those entries in a popup. Schema selection requests go to the tree
 * first and then to the content panel.
 */
package com.talribex.ui;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.favorites.BrowserHistoryManager;
import com.talribex.favorites.FavoritesNode;
import com.talribex.model.LocalSubject;
import com.talribex.model.Subject;
import com.talribex.ui.common.UIUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

public class BrowserPanel extends JPanel implements TreeSelectionListener {
    private BrowserTree tree;
    private BrowserContentPanel contentPanel;
    private MainFrame parentFrame;
    private JSplitPane splitPane;

    public BrowserPanel(MainFrame parent) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        // Returning false from canChange blocks the selection change. The null check is needed
        // because the tree receives this model before contentPanel is assigned, so until then
        // every change is allowed.
        VetoableTreeSelectionModel model = new VetoableTreeSelectionModel() {
            @Override
            public boolean canChange() {
                return null == contentPanel || contentPanel.canChangeSelection();
            }
        };
        this.parentFrame = parent;

        tree = new BrowserTree(parent, root, model);
        contentPanel = new BrowserContentPanel(this, tree);

        JPanel treePanel = new JPanel(new BorderLayout());
        JPanel tempButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));
        JButton historyButton = UIUtils.setQueryPanelButton(new JButton(IconHelper.getBrowserHistory()));
        Icon temp = historyButton.getIcon();
        historyButton.setBorderPainted(false);
        historyButton.setPreferredSize(new Dimension(temp.getIconWidth(), temp.getIconHeight()));
        historyButton.setToolTipText(I18NHelper.getUIString("browsertree_history_button_tooltip"));
        historyButton.addActionListener(e -> showHistory(historyButton));
        tempButtonPanel.add(historyButton);
        treePanel.add(tempButtonPanel, BorderLayout.NORTH);
        treePanel.add(new JScrollPane(tree), BorderLayout.CENTER);

        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePanel, contentPanel);
        splitPane.setDividerSize(3);
        Environment.getEnv().getUserSettings().loadDivider("main", splitPane, 235);
        // Each move is kept under the same key, so the position is saved with the settings on exit.
        splitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY,
                e -> Environment.getEnv().getUserSettings().saveDivider("main", splitPane));
        setLayout(new BorderLayout());
        add(splitPane, BorderLayout.CENTER);

        // initSelection runs before this panel registers as a selection listener, so the starting
        // selection is not added to the history; only later changes are.
        tree.initSelection();
        tree.getSelectionModel().addTreeSelectionListener(this);
    }

    public void close() {
        if (null != tree) {
            tree.close();
        }
    }

    public BrowserTree getTree() {
        return tree;
    }

    public MainFrame getMainFrame() {
        return parentFrame;
    }

    public void selectTreeObject(Object sel) {
        tree.selectTreeObject(sel);
    }

    /**
     * The tree selection, and any listeners it fires synchronously such as valueChanged, finish
     * before the content panel is asked for the given version.
     */
    public void selectSubjectSchema(Subject s, Integer version) throws Exception {
        tree.selectSubject(s);
        contentPanel.selectSubjectSchema(s, version);
    }

    public void selectLocalSubjectSchema(LocalSubject s, Integer version) throws Exception {
        tree.selectLocalSubject(s);
        contentPanel.selectLocalSubjectSchema(s, version);
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        FavoritesNode node = tree.getFavoritesNode();
        if (node != null) {
            BrowserHistoryManager.addHistoryItem(node);
        }
    }

    private void showHistory(JButton historyButton) {
        List<FavoritesNode> children = BrowserHistoryManager.getHistoryItems();
        JPopupMenu popMenu = new JPopupMenu();
        for (FavoritesNode node : children) {
            popMenu.add(ToolbarFolderPanel.addNode(node, parentFrame, node.getToolTip()));
        }
        // The popup opens at the button's own position shifted down by its height, just below the
        // button; with no history entries a message dialog is shown instead of an empty menu.
        if (children.size() > 0) {
            popMenu.show(this, historyButton.getX(), historyButton.getY() + historyButton.getHeight());
        } else {
            MessageDialog.showMessageDialog(this, "browsertree_history_button_no_items", "browsertree_history_button_no_items_title");
        }
    }
}
