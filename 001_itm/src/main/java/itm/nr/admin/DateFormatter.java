package itm.nr.admin;

import java.util.Date;

/**
 * Formats a date into the YYYYMMDDhhmmss format.
 */

public class DateFormatter {

  /**
   * Formats a date into the YYYYMMDDhhmmss format.
   *
   * @param date The date to format.
   * @return The formatted date.
   */
  public static String format(Date date) {

    String year;
    String month;
    String day;
    String hour;
    String minute;
    String second;

    // Year

    year = String.valueOf(1900 + date.getYear());

    // Month

    month = String.valueOf(date.getMonth() + 1);

    if(month.length() == 1)
      month = "0" + month;

    // Day

    day = String.valueOf(date.getDate());

    if(day.length() == 1)
      day = "0" + day;

    // Hour

    hour = String.valueOf(date.getHours());

    if(hour.length() == 1)
      hour = "0" + hour;

    // Minute

    minute = String.valueOf(date.getMinutes());

    if(minute.length() == 1)
      minute = "0" + minute;

    // Second

    second = String.valueOf(date.getSeconds());

    if(second.length() == 1)
      second = "0" + second;

    return year + month + day + hour + minute + second;
  }

  /**
   * Parse a date in the DateFormatter format.
   *
   * @param dateTime The date-time string to parse.
   * @return The parsed date.
   * @exception StringIndexOutOfBoundsException If the date-time is not in 
   * the correct format.
   */
  public static Date parse(String dateTime) 
    throws StringIndexOutOfBoundsException {

    Date date = new Date();
    date.setYear(new Integer(dateTime.substring(0, 4)).intValue() - 1900);
    date.setMonth(new Integer(dateTime.substring(4, 6)).intValue() - 1);
    date.setDate(new Integer(dateTime.substring(6, 8)));
    date.setHours(new Integer(dateTime.substring(8, 10)));
    date.setMinutes(new Integer(dateTime.substring(10, 12)));
    date.setSeconds(new Integer(dateTime.substring(12, 14)));
    return date;
  }
}
