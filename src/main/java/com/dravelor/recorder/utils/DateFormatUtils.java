/*
 * Formats epoch milliseconds as text with a SimpleDateFormat pattern, using the default locale and
 * time zone.
 */
package com.dravelor.recorder.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtils {

  public static String format(long timeMillis, String pattern) {
    Date date = new Date(timeMillis);
    SimpleDateFormat sdf = new SimpleDateFormat(pattern);
    return sdf.format(date);
  }

}
