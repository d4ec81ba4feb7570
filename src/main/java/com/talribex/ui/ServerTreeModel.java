/*
 * Presents the server group hierarchy as a three-column tree table whose root comes from the
 * environment's server group manager. Groups are the only nodes with children, so every other node
 * is a leaf. Cell values, headers and column classes all use the same three column indices. A
 * group fills only the name column, while a server connection fills name, host and port.
 */
package com.talribex.ui;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.common.servergroup.ServerGroup;
import com.talribex.model.ServerConnection;
import com.talribex.ui.common.treetable.AbstractTreeTableModel;
import com.talribex.ui.common.treetable.TreeTableModel;

public class ServerTreeModel extends AbstractTreeTableModel{
	
    /**
     * Column indices shared by getValueAt, getColumnName and getColumnClass; getColumnCount's 3
     * must match them.
     */
    final static int NAME_COL = 0;
    final static int HOST_COL = 1;
    final static int PORT_COL = 2;
	
	
	/**
	 * The root is fetched from the environment at construction time, so the server group manager
	 * must already exist by then.
	 */
	public ServerTreeModel(){
		super(Environment.getEnv().getServerGroupManager().getRoot());
	}

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public int getChildCount(Object node) {
        // Any node that is not a group, including a connection, reports zero children.
        if (node instanceof ServerGroup) {
            return ((ServerGroup) node).getChildren().size();
        }
        return 0;
    }

    /** Returns the child of parent at the given index. */
    @Override
    public Object getChild(Object node, int index) {
        if (node instanceof ServerGroup) {
            // The index is not range-checked here; it goes straight to the group's child list.
            return ((ServerGroup) node).getChildren().get(index);
        }
        return null;
    }

	@Override
	public Object getValueAt(Object node, int column) {
	
	    // A group's host and port cells are null, as is any cell of another node type or column.
	    if (node instanceof ServerGroup && column == NAME_COL) {
	        return ((ServerGroup) node).getName();
	    }
	    if (node instanceof ServerConnection) {
	        ServerConnection temp = (ServerConnection) node;
	        switch (column) {
	            case NAME_COL:
	                return temp.getName();
	            case HOST_COL:
	                return temp.getHost();
	            case PORT_COL:
	                return temp.getPort();
	        }
	    }
	    return null;
	}

	@Override
	public String getColumnName(int column) {
	    switch (column) {
        case NAME_COL:
	        return I18NHelper.getUIString("commonui_name");
        case HOST_COL:
	        return I18NHelper.getUIString("serverstablemodel_host_col");
        case PORT_COL:
	        return I18NHelper.getUIString("serverstablemodel_port_col");
	    }
	    // A column outside 0 to 2 gets an empty header.
	    return "";
	}

	@Override
	public Class getColumnClass(int column) {
	    // Only the name column reports TreeTableModel.class; the other two report String.
	    if (column == NAME_COL) {
	        return TreeTableModel.class;
	    }
	    return String.class;
	}

}
