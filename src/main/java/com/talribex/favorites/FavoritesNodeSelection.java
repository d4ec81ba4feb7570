/*
 * Wraps one favorites node for drag-and-drop or the clipboard. Receivers can take the node object
 * itself through a custom flavor, or its text through the plain string flavor.
 */
package com.talribex.favorites;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * Transferable object for tree selections.
 */
public class FavoritesNodeSelection implements Transferable {
  /**
   * The flavor's representation class is FavoritesNode, so receivers asking for it get the node
   * object.
   */
  public static final DataFlavor FAVORITES_NODE_FLAVOR =
          new DataFlavor(FavoritesNode.class, "FavoritesNode");

  private final FavoritesNode node;
  private final StringSelection stringSelection;
  private final DataFlavor[] flavors = {
          FAVORITES_NODE_FLAVOR,
          DataFlavor.stringFlavor
  };

  public FavoritesNodeSelection(FavoritesNode node) {
    // A null node gets empty text, not the string "null".
    this(node, node == null ? "" : node.toString());
  }

  public FavoritesNodeSelection(FavoritesNode node, String text) {
    this.node = node;
    stringSelection = new StringSelection(text == null ? "" : text);
  }

  @Override
  public DataFlavor[] getTransferDataFlavors() {
    return flavors;
  }

  @Override
  public boolean isDataFlavorSupported(DataFlavor flavor) {
    return FAVORITES_NODE_FLAVOR.equals(flavor) || stringSelection.isDataFlavorSupported(flavor);
  }

  @Override
  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
    if (FAVORITES_NODE_FLAVOR.equals(flavor)) {
      return node;
    }
    // Any other flavor goes to the StringSelection, which throws UnsupportedFlavorException for
    // flavors it does not support.
    return stringSelection.getTransferData(flavor);
  }
}
