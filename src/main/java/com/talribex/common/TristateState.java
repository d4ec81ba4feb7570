package com.talribex.common;

/**
 * The three states of a tristate check box: checked, unchecked, or mixed.
 */
public enum TristateState {
    SELECTED,
    /**
     * Ordinal order is SELECTED, INDETERMINATE, DESELECTED. Reordering changes ordinal() and
     * compareTo.
     */
    INDETERMINATE,
    DESELECTED
}
