/*
 * Lays out DataRow columns like DataTableFormat, with a partition id column inserted after the
 * counter: an optional blank counter column, partition id, offset, decoded value, formatted
 * timestamp and optional headers. Hiding the counter shifts each view index up by one, so view
 * column 0 becomes PARTITION_COL. Without showHeaders the count stops before HEADERS_COL, so that
 * case is only reached when headers are enabled.
 */
package com.talribex.ui;

import ca.odell.glazedlists.gui.TableFormat;

import com.talribex.common.DataRow;
import com.talribex.common.I18NHelper;

public class DataTableFormatPartition extends BaseDataRowFormat implements TableFormat<DataRow> {

  /**
   * Logical column ids; view indexes equal these only when showCounter is true.
   */
  static final int COUNTER_COL   = 0;
  static final int PARTITION_COL = 1;
  static final int OFFSET_COL    = 2;
  static final int VALUE_COL     = 3;
  static final int TIMESTAMP_COL = 4;
  static final int HEADERS_COL   = 5;
  
  private boolean showCounter;
  private DecoderProvider decoderProvider;
  private boolean showHeaders;

  public DataTableFormatPartition(boolean showCounter, DecoderProvider decoderProvider) {
    this.showCounter = showCounter;
    this.decoderProvider = decoderProvider;
    this.showHeaders = false;
  }

  public DataTableFormatPartition(boolean showCounter,DecoderProvider decoderProvider, boolean showHeaders) {
    this.showCounter = showCounter;
    this.decoderProvider = decoderProvider;
    this.showHeaders = showHeaders;
  }

  @Override
  public int getColumnCount() {
    // Example: with the counter shown and headers hidden there are 5 columns, view indexes 0 to 4,
    // so HEADERS_COL is never requested.
    return (showCounter?5:4) + (showHeaders ? 1 : 0);
  }
  
  @Override
  public Object getColumnValue(DataRow temp, int column) {
    if (!showCounter)
      column = column + 1;
    switch (column) {
      case COUNTER_COL:
        // Four spaces fill the counter column as a blank placeholder cell.
        return "    ";
      case PARTITION_COL:
        return temp.getPartition().getId();
      case OFFSET_COL:
        return temp.getOffset();
      case VALUE_COL:
        try {
          // Decoder exceptions yield an empty cell instead of propagating out of the table format.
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
    // The counter column falls through to the default and gets an empty header.
    switch (column) {
      case PARTITION_COL:
        return I18NHelper.getUIString("commonui_partition");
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
