/*
 * Holds one record read from a partition (its offset, key and message wrappers, timestamp and
 * headers) and tells a table view which columns to show for it. The column layout comes from two
 * static lists shared by all rows. getColumns picks the four-column list when the key is not
 * empty, and otherwise the three-column list without KEY. The boolean overloads append HEADERS to
 * a copy of the chosen list. getValue then maps a column back to the key or message bytes.
 */
package com.talribex.common;

import com.talribex.model.Partition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.kafka.common.header.Header;
import org.apache.kafka.common.header.Headers;

public class DataRow 
{

    /**
     * Both lists are built once in the static block and handed out by reference, so callers must
     * treat them as read-only, or every row's layout changes.
     */
    private static List<Column> allColumns = null;
    private static List<Column> messageColumns = null;
    
    static 
    {
        allColumns = new ArrayList<>();
        allColumns.add(Column.OFFSET);
        allColumns.add(Column.KEY);
        allColumns.add(Column.VALUE);
        allColumns.add(Column.TIMESTAMP);

        messageColumns = new ArrayList<>();
        messageColumns.add(Column.OFFSET);
        messageColumns.add(Column.VALUE);
        messageColumns.add(Column.TIMESTAMP);

    }
    
    private long offset = -1;
    private KeyWrapper key = null;
    private MessageWrapper message = null;
    private Partition partition;
    private long timestamp = -1;
    private Date timestampAsDate = null;
    private List<Header> headers = null;

    public DataRow(Partition partition, long offset, KeyWrapper key, MessageWrapper message, long timestamp, Headers headers) 
    {
        this.partition = partition;
        this.offset = offset;
        this.key = key;
        this.message = message;
        this.timestamp = timestamp;
        // A negative timestamp, such as the default -1, leaves timestampAsDate null, so
        // getTimestampAsDate can return null.
        if (timestamp >= 0)
        {
            this.timestampAsDate = new Date(timestamp);
        }
        if (null != headers)
        {
            // headers is never null after construction: missing Kafka headers become an empty
            // list, and present ones become a fixed-size list over the array from toArray.
            this.headers = Arrays.asList(headers.toArray());
        }
        else
        {
            this.headers = new ArrayList<>();
        }
    }
    
    public List<Column> getAllColumns()
    {
        return allColumns;
    }
    
    public List<Column> getColumns()
    {
        // hasKey dereferences key, so a row must be built with a non-null KeyWrapper.
        return this.hasKey() ? allColumns : messageColumns;
    }
    
    public List<Column> getAllColumns(boolean showHeaders)
    {
        return columns(allColumns, showHeaders);
    }
    
    public List<Column> getColumns(boolean showHeaders)
    {
        return columns(getColumns(), showHeaders);
    }

    public Column getColumn(int index)
    {
        List<Column> columns = getColumns();
        // An index at or past the size returns null, for example index 3 on a keyless row's three
        // columns.
        if ((null != columns) &&
            (columns.size() > index))
        {
            return columns.get(index);
        }
        else
        {
            return null;
        }
    }

    public Column getAllColumn(int index)
    {
        List<Column> columns = getAllColumns();
        if ((null != columns) &&
            (columns.size() > index))
        {
            return columns.get(index);
        }
        else
        {
            return null;
        }
    }

    private List<Column> columns(List<Column> baseColumns, boolean showHeaders)
    {
        if (!showHeaders)
        {
            return baseColumns;
        }
        else
        {
            // Copying keeps the shared static list unchanged; a keyed row with headers yields
            // OFFSET, KEY, VALUE, TIMESTAMP, HEADERS.
            List<Column> ret = new ArrayList<>(baseColumns);
            ret.add(Column.HEADERS);
            return ret;
        }
    }
    
    public Partition getPartition()
    {
        return partition;
    }

    public long getOffset() 
    {
        return offset;
    }

    public MessageWrapper getMessage() 
    {
        return message;
    }
    
    public KeyWrapper getKey()
    {
        return key;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public Date getTimestampAsDate()
    {
        return timestampAsDate;
    }
    
    public byte[] getValue(Column column)
    {
        // Any column other than KEY, including OFFSET and TIMESTAMP, returns the message bytes.
        if (Column.KEY.equals(column))
        {
            return key.getMessage();
        }
        return message.getMessage();
    }

    public boolean hasKey()
    {
        return !key.isEmpty();
    }
    
    public List<Header> getHeaders()
    {
        return headers;
    }

    /**
     * Return all the headers in this message as a map of header keys to header values.
     * 
     * @return A newly built map of header keys to header values.
     */
    public Map<String,byte[]> getHeadersMap()
    {
        Map<String,byte[]> ret = new HashMap<>();
        if (null != headers)
        {
            for (Header header : headers)
            {
                // A repeated header key keeps only its last value, since later puts overwrite
                // earlier ones.
                ret.put(header.key(), header.value());
            }
        }
        return ret;
    }

}
