/*
 * Maps each DataRow to glazedlists table columns: an optional blank counter column, the offset,
 * the decoded message value, the formatted timestamp and optional headers. When the counter is
 * hidden, every view index is shifted up by one, so view column 0 lands on OFFSET_COL and one set
 * of column constants serves both layouts.
 */
package com.talribex.ui;

import ca.odell.glazedlists.gui.TableFormat;

import com.talribex.common.DataRow;
import com.talribex.common.I18NHelper;

public class DataTableFormat extends BaseDataRowFormat implements TableFormat<DataRow> {

  /**
   * Logical column ids; view indexes equal these only when showCounter is true.
   */
  static final int COUNTER_COL   = 0;
  static final int OFFSET_COL    = 1;
  static final int VALUE_COL     = 2;
  static final int TIMESTAMP_COL = 3;
  static final int HEADERS_COL   = 4;
  
  private boolean showCounter;
  private DecoderProvider decoderProvider;
  private boolean showHeaders;

  public DataTableFormat(boolean showCounter, DecoderProvider decoderProvider) {
    this.showCounter = showCounter;
    this.decoderProvider = decoderProvider;
    this.showHeaders = false;
  }

  public DataTableFormat(boolean showCounter,DecoderProvider decoderProvider,boolean showHeaders) {
    this.showCounter = showCounter;
    this.decoderProvider = decoderProvider;
    this.showHeaders = showHeaders;
  }

  @Override
  public int getColumnCount() {
    // Example: with the counter hidden and headers shown there are 4 columns, and view indexes 0
    // to 3 map to offset, value, timestamp and headers.
    return (showCounter?4:3) + (showHeaders ? 1 : 0);
  }
  
  @Override
  public Object getColumnValue(DataRow temp, int column) {
    if (!showCounter)
      column = column + 1;
    switch (column) {
      case COUNTER_COL:
        // Four spaces fill the counter column as a blank placeholder cell.
        return "    ";
      case OFFSET_COL:
        return temp.getOffset();

      case VALUE_COL:
        try {
          // Any decoding failure shows an empty cell instead of propagating out of the table
          // format.
          return decoderProvider.getMessageDecoder().decode(temp.getPartition(), temp.getOffset(), temp.getMessage().getMessage(), temp.getHeadersMap());
        } catch (Exception e) {
          return "";
        }
      case TIMESTAMP_COL:
        return format(temp.getPartition().getTopic(),temp.getTimestampAsDate());
      case HEADERS_COL:
        return formatHeaders(temp);
      default:
        return "";
    }
  }
  
  public String getColumnName(int column) {
    if (!showCounter)
      column = column + 1;
    // The counter column has no header text and falls through to the default.
    switch (column) {
      case OFFSET_COL:
        return I18NHelper.getUIString("commonui_offset");
      case VALUE_COL:
        return I18NHelper.getUIString("commonui_value");
      case TIMESTAMP_COL:
        return I18NHelper.getUIString("commonui_timestamp");
      case HEADERS_COL:
        return I18NHelper.getUIString("commonui_headers");
      default:
        return "";
    }
  }
}
