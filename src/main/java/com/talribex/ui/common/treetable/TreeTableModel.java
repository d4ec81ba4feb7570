package com.talribex.ui.common.treetable;

import javax.swing.tree.TreeModel;

/**
 * A tree model whose nodes also have column values, for display in a JTreeTable. The column whose
 * class is TreeTableModel.class is drawn as the tree itself.
 */
public interface TreeTableModel extends TreeModel {

	int getColumnCount();

	String getColumnName(int column);

	Class getColumnClass(int column);

	Object getValueAt(Object node, int column);
}
