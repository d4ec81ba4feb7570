package com.talribex.script;

import com.talribex.ui.common.SoloWritableTableFormat;

/**
 * Shared table format for plain kafka object tables that support script selection.
 * Last column is checkbox and it maps to a boolean value.
 *
 */
class ScriptGeneratorObjectTableFormat implements SoloWritableTableFormat {
    private final String[] columnNames;

    /**
     * The array is kept as passed, and the last name is always the checkbox column, so at least
     * one name is needed.
     */
    ScriptGeneratorObjectTableFormat(String... columnNames) {
        this.columnNames = columnNames;
    }

    /**
     * With four names the checkbox is column 3, and columns 0 to 2 come from the row's data.
     */
    int getScriptColumn() {
        return columnNames.length - 1;
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    public Object getColumnValue(Object baseObject, int column) {
        if (!(baseObject instanceof ScriptGeneratorObjectRow)) {
            return null;
        }
        final ScriptGeneratorObjectRow row = (ScriptGeneratorObjectRow)baseObject;
        if (column == getScriptColumn()) {
            return Boolean.valueOf(row.isSelected());
        }
        // Rows may have fewer data columns than the table format declares.
        return column < row.getDataColumnCount() ? row.getDataColumn(column) : "";
    }

    public boolean isEditable(Object baseObject, int column) {
        return column == getScriptColumn();
    }

    /**
     * Any value other than Boolean.TRUE, including null, clears the selection.
     */
    public Object setColumnValue(Object baseObject, Object newValue, int column) {
        if (baseObject instanceof ScriptGeneratorObjectRow && column == getScriptColumn()) {
            ((ScriptGeneratorObjectRow)baseObject).setSelected(Boolean.TRUE.equals(newValue));
        }
        return baseObject;
    }
}
