package com.talribex.ui.common;

import ca.odell.glazedlists.gui.WritableTableFormat;

/**
 * Writable table format used by the application's tables.
 */
public interface SoloWritableTableFormat extends WritableTableFormat
{
}
