/*
 * Turns a search-result DataRow into the cells of the keyed results table: partition, offset, key,
 * value and timestamp, plus headers when showHeaders is set. Key and value each have their own
 * string flag and matcher, so one can be decoded text while the other is hex. Both go through
 * getOutputDecoder, which picks a decoder from the matcher and the partition's key or message
 * decoder, and decode falls back to StringDecoder. Timestamp and header text come from the
 * BaseDataRowFormat helpers.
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
public class FindMessagesResultTableFormat extends BaseDataRowFormat implements TableFormat
{
    /**
     * The results panel uses KEY_COL and VALUE_COL to attach its highlight renderers, so these
     * indexes must match the order in getColumnValue.
     */
    static final int PARTITION_COL = 0;
    static final int OFFSET_COL = 1;
    static final int KEY_COL = 2;
    static final int VALUE_COL = 3;
    static final int TIMESTAMP_COL = 4;
    static final int HEADERS_COL = 5;

    private final boolean keyString;
    private final boolean valueString;
    private final boolean showHeaders;
    private final KeyValueMatcher keyMatcher;
    /**
     * Either matcher may be null, as the shorter constructors pass; null means that part was not
     * searched, and a configured string decoder may then be used.
     */
    private final KeyValueMatcher valueMatcher;

    public FindMessagesResultTableFormat(boolean keyString, boolean valueString)
    {
        this(keyString, valueString, false);
    }

    public FindMessagesResultTableFormat(boolean keyString, boolean valueString, boolean showHeaders)
    {
        this(null, null, keyString, valueString, showHeaders);
    }

    public FindMessagesResultTableFormat(KeyValueMatcher keyMatcher, KeyValueMatcher valueMatcher, boolean keyString, boolean valueString, boolean showHeaders)
    {
        this.keyMatcher = keyMatcher;
        this.valueMatcher = valueMatcher;
        this.keyString = keyString;
        this.valueString = valueString;
        this.showHeaders = showHeaders;
    }

    @Override
    public int getColumnCount()
    {
        // Five fixed columns, plus one for headers: indexes 0 to 5 when showHeaders is true.
        return 5 + (showHeaders ? 1 : 0);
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

            case KEY_COL:
                // A missing key, a null key payload and a zero-length key all show as an empty
                // cell instead of being decoded or hex-converted.
                if ((temp.getKey() == null)
                        || (temp.getKey().getMessage() == null)
                        || (temp.getKey().getMessage().length < 1))
                {
                    return "";
                }
                else if (keyString)
                {
                    // show key as a string
                    return decode(temp, temp.getKey().getMessage(), getKeyDecoder(temp));
                }
                else
                {
                    // show key as a hex string
                    return HexString.bufferToHex(temp.getKey().getMessage());
                }

            case VALUE_COL:
                // Same empty handling as the key: no message, a null payload or zero bytes gives
                // an empty cell.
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
     * Without a chosen decoder, a plain StringDecoder is used.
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
     * The key uses the partition's key decoder, while the value below uses its message decoder.
     */
    private MessageDecoder getKeyDecoder(DataRow row)
    {
        return getOutputDecoder(keyMatcher, row.getPartition().getKeyDecoder());
    }

    private MessageDecoder getValueDecoder(DataRow row)
    {
        return getOutputDecoder(valueMatcher, row.getPartition().getMessageDecoder());
    }

    /**
     * Example: with no matcher and a configured decoder that is a string decoder, and getDecoder
     * returning null, the configured decoder is returned. If that decoder is not a string decoder,
     * null is returned and decode uses StringDecoder. This matches the results panel's copy of the
     * same logic.
     */
    private MessageDecoder getOutputDecoder(KeyValueMatcher matcher, MessageDecoder configuredDecoder)
    {
        MessageDecoder decoder = FindMessagesMatcher.getDecoder(matcher, configuredDecoder);
        if (decoder != null)
        {
            return decoder;
        }
        if ((matcher == null) && (configuredDecoder != null) && configuredDecoder.isString())
        {
            return configuredDecoder;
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
            case KEY_COL:
                return I18NHelper.getUIString("commonui_key");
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
