/*
 * Formats and parses timestamps in the fixed pattern yyyy-MM-dd HH:mm:ss through one shared
 * non-lenient SimpleDateFormat. Every use locks on it, because that class is not thread-safe.
 * safeEquals compares two dates while allowing either to be null.
 */
package com.talribex.common;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils 
{
    
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
    
    static
    {
        dateFormat.setLenient(false);
    }

    public static final String DATE_FORMAT_STRING = "yyyy-MM-dd HH:mm:ss";

    public static String dateString(long time)
    {
        return dateString(new Date(time));
    }
    
    public static String dateString(Date date)
    {
        if (null == date)
        {
            // A null date formats as an empty string rather than failing.
            return "";
        }

        String s;
        synchronized (dateFormat)
        {
            s = dateFormat.format(date);
        }
        return s;
    }
    
    public static Date parseDateString(String value) throws Exception
    {
        Date ret;
        synchronized (dateFormat)
        {
            ParsePosition pos = new ParsePosition(0);
            ret = dateFormat.parse(value, pos);
            // Parsing stops at the first character it cannot use, so the index check rejects a
            // valid date followed by extra text. Non-lenient mode also rejects out-of-range fields
            // such as month 13.
            if (null == ret || pos.getIndex() != value.length()) 
            {
                throw new Exception("Invalid date");
            }            
        }
        return ret;
    }
    
    public static boolean safeEquals(Date first, Date second)
    {
        if (first == second)
        {
            return true;
        }
        // True when exactly one side is null; two nulls were already caught by the identity test
        // above.
        if (first == null ^  second == null)
        {
            return false;
        }
        return first.equals(second);
    }
    
}
