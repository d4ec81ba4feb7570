/*
 * JPanel subclass exposing setDataRows, which takes a list of data rows together with their
 * columns.
 */
package com.talribex.ui;

import com.talribex.common.Column;
import com.talribex.common.DataRow;

import java.util.List;

import javax.swing.JPanel;

class SelectionSummaryPanel extends JPanel {
    public void setDataRows(List<DataRow> rows, List<Column> columns) {

    }
}
