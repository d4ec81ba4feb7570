/*
 * Turns a search-result DataRow into the cells of a table with no key column: partition, offset,
 * value and timestamp, plus a headers column when showHeaders is set. The value is shown as
 * decoded text or as hex according to valueString. Its decoder is chosen from the value matcher
 * and the partition's configured decoder, with StringDecoder as the last fallback. Timestamp and
 * header text come from the BaseDataRowFormat helpers format and formatHeaders.
 */
package com.talribex.findmessages;

import ca.odell.glazedlists.gui.TableFormat;

import com.talribex.common.DataRow;
import com.talribex.common.HexString;
import com.talribex.common.I18NHelper;
import com.talribex.ui.BaseDataRowFormat;
import com.talribex.ui.MessageDecoder;
import com.talribex.ui.StringDecoder;

/**
 * A table format for the set of data rows returned from a Find Messages operation, for use in a JTable.
 */
public class FindMessagesResultNoKeyTableFormat extends BaseDataRowFormat implements TableFormat
{
    /**
     * Column indexes of this layout; HEADERS_COL is only reached when showHeaders is true, because
     * getColumnCount stops at four otherwise.
     */
    static final int PARTITION_COL = 0;
    static final int OFFSET_COL = 1;
    static final int VALUE_COL = 2;
    static final int TIMESTAMP_COL = 3;
    static final int HEADERS_COL = 4;

    private final boolean valueString;
    private final boolean showHeaders;
    /**
     * Null when built through the shorter constructors, which lets getValueDecoder fall back to
     * the partition's configured string decoder.
     */
    private final KeyValueMatcher valueMatcher;

    public FindMessagesResultNoKeyTableFormat(boolean valueString)
    {
        this(valueString, false);
    }

    public FindMessagesResultNoKeyTableFormat(boolean valueString, boolean showHeaders)
    {
        this(null, valueString, showHeaders);
    }

    public FindMessagesResultNoKeyTableFormat(KeyValueMatcher valueMatcher, boolean valueString, boolean showHeaders)
    {
        this.valueMatcher = valueMatcher;
        this.valueString = valueString;
        this.showHeaders = showHeaders;
    }

    @Override
    public int getColumnCount()
    {
        // For example, showHeaders true gives 5 columns with indexes 0 to 4.
        return 4 + (showHeaders ? 1 : 0);
    }

    public Object getColumnValue(Object baseObject, int column)
    {
        // Any object that is not a DataRow yields null for every column.
        if (!(baseObject instanceof DataRow))
        {
            return null;
        }

        DataRow temp = (DataRow) baseObject;
        switch (column)
        {
            case PARTITION_COL:
                return temp.getPartition().getId();

            case OFFSET_COL:
                return temp.getOffset();

            case VALUE_COL:
                // A missing message, a null payload and a zero-length payload all show as an empty
                // cell, so neither decoding nor hex conversion sees empty input.
                if ((temp.getMessage() == null)
                        || (temp.getMessage().getMessage() == null)
                        || (temp.getMessage().getMessage().length < 1))
                {
                    return "";
                }
                else if (valueString)
                {
                    // show value as a string
                    return decode(temp, temp.getMessage().getMessage(), getValueDecoder(temp));
                }
                else
                {
                    // show value as a hex string
                    return HexString.bufferToHex(temp.getMessage().getMessage());
                }

            case TIMESTAMP_COL:
                return format(temp.getPartition().getTopic(), temp.getTimestampAsDate());

            case HEADERS_COL:
                return formatHeaders(temp);

            default:
                return "";
        }
    }

    /**
     * With no decoder chosen, a plain StringDecoder is used, so string display always decodes
     * something.
     */
    private String decode(DataRow row, byte[] bytes, MessageDecoder decoder)
    {
        if (decoder == null)
        {
            decoder = new StringDecoder();
        }
        return decoder.decode(row.getPartition(), row.getOffset(), bytes, row.getHeadersMap());
    }

    /**
     * FindMessagesMatcher.getDecoder gets the first choice. The partition's message decoder is
     * used only when there is no matcher and that decoder is a string decoder; otherwise null
     * sends decode to StringDecoder.
     */
    private MessageDecoder getValueDecoder(DataRow row)
    {
        MessageDecoder decoder = FindMessagesMatcher.getDecoder(valueMatcher, row.getPartition().getMessageDecoder());
        if (decoder != null)
        {
            return decoder;
        }
        if ((valueMatcher == null) && (row.getPartition().getMessageDecoder() != null) && row.getPartition().getMessageDecoder().isString())
        {
            return row.getPartition().getMessageDecoder();
        }
        return null;
    }

    @Override
    public String getColumnName(int iColumn)
    {
        // Unknown indexes get an empty header name.
        switch (iColumn)
        {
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
