package com.talribex.ui.common;

import ca.odell.glazedlists.gui.TableFormat;

/**
 * Table format used by the application's tables
 */
public interface SoloTableFormat extends TableFormat
{
}
