/*
 * Converts between Date objects and ISO-8601-style strings, with or without a numeric offset, plus
 * a display format and a UTC string. Each call creates its own SimpleDateFormat, so no formatter
 * instance is shared between threads. The time constants are millisecond spans (HOUR, MINUTE, DAY)
 * and plain counts.
 */
package com.jalteren.lib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils 
{
    public static final int HOUR               = 1000 * 60 * 60;
    public static final int    MINUTE         = 1000 * 60;
    public static final int    DAY            = HOUR * 24;
    public static final int    HOURS_IN_DAY   = 24;
    public static final int    MINUTES_IN_HOUR= 60;
    
    private static final String DATE_FORMAT = "yyyy'-'MM'-'dd'T'HH':'mm':'ss";
    private static final String DATE_FORMAT_TIMEZONE = "yyyy'-'MM'-'dd'T'HH':'mm':'ssZ";
    private static final String TIMEZONE_UTC = "UTC";
    
    /**
     * With an offset, the device zone is used and its "+0200" form is rewritten to "+02:00".
     * Without one, the time is formatted in UTC and a literal "Z" is appended.
     */
    public static String ISOStringFromDate(Date date, boolean isUsingTimezoneOffset)
    {
        String isoStringDate;
        
        if (isUsingTimezoneOffset)
        {
            SimpleDateFormat dateformat = new SimpleDateFormat(DATE_FORMAT_TIMEZONE, Locale.getDefault());
            
            String stringDate = dateformat.format(date);
            // Inserting ":" two characters before the end turns "+0200" into "+02:00".
            isoStringDate = new StringBuffer(stringDate).insert(stringDate.length() - 2, ":").toString();
        }
        else
        {
            SimpleDateFormat dateformat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
            
            dateformat.setTimeZone(TimeZone.getTimeZone(TIMEZONE_UTC));
            isoStringDate = dateformat.format(date) + "Z";
        }
        
        return isoStringDate;
    }
    
    /**
     * Same as the offset branch of the two-argument version.
     */
    public static String ISOStringFromDate(Date date)
    {
        SimpleDateFormat dateformat = new SimpleDateFormat(DATE_FORMAT_TIMEZONE, Locale.getDefault());
        
        String isoStringDate;
        String stringDate = dateformat.format(date);
        isoStringDate = new StringBuffer(stringDate).insert(stringDate.length() - 2, ":").toString();

        return isoStringDate;
    }
    
    /**
     * Returns null for null or empty input, and also when parsing fails after the stack trace is
     * printed.
     */
    public static Date DateFromISOString(String date)
    {
        Date d = null;
        
        String thisDate = date;
        
        if ((thisDate != null) && (thisDate.length() != 0))
        {
            if (thisDate.endsWith("Z"))
            {
                // replace removes every "Z" in the text, not just the final one.
                thisDate = date.replace("Z", "");
            }
            
            String pattern = DATE_FORMAT;
            int n = thisDate.length();
            // A colon offset such as "+02:00" has its sign at n-6 and its colon at n-3; removing
            // the colon yields "+0200" for the Z pattern. A bare offset like "+0200" has its sign
            // at n-5. Without an offset, those positions hold a digit and ':', so neither branch
            // matches.
            if (n > 6 && (thisDate.charAt(n - 6) == '+' || thisDate.charAt(n - 6) == '-') && thisDate.charAt(n - 3) == ':')
            {
                thisDate = thisDate.substring(0, n - 3) + thisDate.substring(n - 2);
                pattern = DATE_FORMAT_TIMEZONE;
            }
            else if (n > 5 && (thisDate.charAt(n - 5) == '+' || thisDate.charAt(n - 5) == '-'))
            {
                pattern = DATE_FORMAT_TIMEZONE;
            }
            
            SimpleDateFormat dateformat = new SimpleDateFormat(pattern, Locale.getDefault());
            TimeZone tz = TimeZone.getTimeZone(TIMEZONE_UTC);
            // Text that carries no offset is read as UTC.
            dateformat.setTimeZone(tz);
            
            try
            {
                d = dateformat.parse(thisDate);
            }
            catch (ParseException e) 
            {
                e.printStackTrace();
            }
        }
        
        return d;
    }
    
    /**
     * Parses in the device's default zone. DateFormat.parse(String) stops after the seconds, so
     * any trailing offset text is ignored. Null or empty input, or a parse failure, returns null.
     */
    public static Date DateFromISOStringNonUTC(String date)
    {
        Date d = null;
        
        String thisDate = date;
        
        if ((thisDate != null) && (thisDate.length() != 0))
        {
            if (thisDate.endsWith("Z"))
            {
                thisDate = thisDate.replace("Z", "");
            }
            
            SimpleDateFormat dateformat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
  
            try
            {
                d = dateformat.parse(thisDate);
            }
            catch (ParseException e) 
            {
                e.printStackTrace();
            }
        }
        
        return d;
    }
    
    public static String formatDisplayTime(Date convertingDate) 
    {
        // Uses the device zone, and z prints that zone's short name.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("MMM. d, h:mm a z", Locale.getDefault());
        
        return dateFormatter.format(convertingDate);
    }
    
    /**
     * Prints UTC with the Z pattern, so the suffix is "+0000" without the colon that
     * ISOStringFromDate inserts.
     */
    public static final String dateAsUtcString(Date date)
    {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_TIMEZONE, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone(TIMEZONE_UTC));
        return format.format(date);
    }

}
