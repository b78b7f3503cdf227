/*
 * Parses time with the fixed input pattern and reformats it with the given one. New formatters on
 * each call share no state between threads, and unparseable text returns "" instead of throwing.
 */
package com.galnevex.product.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DateFormatUtil {
    /**
     * @param time    "yyyy-MM-dd HH:mm:ss"
     * @param pattern 输出格式
     * @return 格式化后的时间，无法解析时为""
     */
    public static String formatDate(String time, String pattern) {
        try {
            return new SimpleDateFormat(pattern).format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time));
        } catch (ParseException e) {
            return "";
        }
    }
}
