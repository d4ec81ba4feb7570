/*
 * Lets a SoloTable select individual cells, limited to one contiguous run of rows and one
 * contiguous run of columns.
 */
package com.talribex.ui;

import com.talribex.ui.common.SoloTable;

import javax.swing.ListSelectionModel;

public class KsqlTableSelection {
	
	public static void apply(SoloTable<?> table) {
		table.setCellSelectionEnabled(true);
		table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		table.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
	}

}
