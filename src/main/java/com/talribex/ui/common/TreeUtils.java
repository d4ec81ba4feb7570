/*
 * Static helpers for Swing trees built from DefaultMutableTreeNode: recursive expand and collapse
 * of a subtree, a breadth-first lookup of a node by its user object, and accessors that read the
 * tree's selection path and unwrap its last node, that node's user object or its parent's user
 * object. The selection accessors return null when nothing is selected.
 */
package com.talribex.ui.common;

import com.talribex.ui.BrowserTreeItem;

import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Helper functions for working with trees and their nodes.
 */
public class TreeUtils
{
  /**
   * Method expands the given tree all the way down.
   * 
   * @param tree
   * @param node
   */
  public static void expandChildren(JTree tree, DefaultMutableTreeNode node)
  {
    if (null == node) return;
    // The node is expanded before its children are visited, so expansion runs top-down through the
    // subtree.
    tree.expandPath(new TreePath(node.getPath()));
    Enumeration e = node.children();
    while (e.hasMoreElements())
    {
      DefaultMutableTreeNode temp = (DefaultMutableTreeNode) e.nextElement();
      expandChildren(tree, temp);
    }
  }

  /**
   * Collapses the tree (and all children) for a given tree node.
   * 
   * @param tree
   * @param node
   */
  public static void collapseChildren(JTree tree, DefaultMutableTreeNode node)
  {
    if (null == node) return;
    Enumeration e = node.children();
    // Recurse
    while (e.hasMoreElements())
    {
      DefaultMutableTreeNode temp = (DefaultMutableTreeNode) e.nextElement();
      collapseChildren(tree, temp);
    }
    // Descendants are collapsed before this node, so they stay collapsed when the node is expanded
    // again later.
    tree.collapsePath(new TreePath(node.getPath()));
  }

  // Breadth first search for the node holding the given user object
  public static DefaultMutableTreeNode findTreeNode(DefaultMutableTreeNode start, Object userObject)
  {
    // Breadth-first order makes the shallowest match win, with start itself checked first; null is
    // returned when no node matches.
    Enumeration nodes = start.breadthFirstEnumeration();
    while (nodes.hasMoreElements())
    {
      DefaultMutableTreeNode temp = (DefaultMutableTreeNode) nodes.nextElement();
      Object userObj = temp.getUserObject();
      if (null != userObj && userObj.equals(userObject)) { return temp; }
    }
    return null;
  }

  public static void setSelectedNode(JTree tree, DefaultMutableTreeNode node)
  {
    // The node must not be null, since its root-to-node path is read directly.
    tree.setSelectionPath(new TreePath(node.getPath()));
  }

  public static Object getSelectedNode(JTree tree)
  {
    // With no selection the path is null, so the method returns null rather than failing.
    TreePath path = tree.getSelectionModel().getSelectionPath();
    DefaultMutableTreeNode node = null;
    if (null != path) node = (DefaultMutableTreeNode) path.getLastPathComponent();
    return node;
  }

  public static Object getSelectedUserObject(JTree tree)
  {
    return getSelectedUserObject(tree.getSelectionModel().getSelectionPath());
  }

  public static Object getSelectedUserObject(TreePath path)
  {
    DefaultMutableTreeNode node = null;
    if (null != path) node = (DefaultMutableTreeNode) path.getLastPathComponent();
    if (null != node) return node.getUserObject();
    return null;
  }

  public static Object getSelectedParentUserObject(JTree tree)
  {
    TreePath path = tree.getSelectionModel().getSelectionPath();
    DefaultMutableTreeNode node = null;
    if (null != path) node = (DefaultMutableTreeNode) path.getLastPathComponent();
    // Selecting the root yields null because it has no parent.
    if (null != node && node.getParent() != null) { return ((DefaultMutableTreeNode) node.getParent()).getUserObject(); }
    return null;
  }

  public static void removeGrandChildren(DefaultMutableTreeNode defaultMutableTreeNode)
  {
    // Only the children's own children are removed; the direct children stay, and any
    // BrowserTreeItem among them is marked not expanded.
    for (int i = 0; i < defaultMutableTreeNode.getChildCount(); i++)
    {
      DefaultMutableTreeNode child = (DefaultMutableTreeNode) defaultMutableTreeNode.getChildAt(i);
      if (child instanceof BrowserTreeItem) ((BrowserTreeItem) child).setExpanded(false);
      child.removeAllChildren();
    }
  }
}
