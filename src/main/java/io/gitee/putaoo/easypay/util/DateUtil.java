/*
 * Converts between epoch milliseconds and two text forms, dashed "yyyy-MM-dd HH:mm:ss" and compact
 * "yyyyMMddHHmmss", in the default time zone. A new SimpleDateFormat is built on every call.
 */
package io.gitee.putaoo.easypay.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    public static String yyyyMMddHHmmss(Long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(timestamp));
    }

    public static long yyyyMMddHHmmss(String yyyyMMddHHmmss) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Any parse failure, including null input, returns 0L, the same value as epoch start.
            return sdf.parse(yyyyMMddHHmmss).getTime();
        } catch (Exception e) {
            return 0L;
        }
    }

    public static String yyyyMMddHHmmssStr(Long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(new Date(timestamp));
    }

    /**
     * Lenient default parsing lets out-of-range fields such as month 13 roll over instead of
     * failing.
     */
    public static long yyyyMMddHHmmssStr(String yyyyMMddHHmmss) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            return sdf.parse(yyyyMMddHHmmss).getTime();
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * Parses the compact form, then formats the same instant in the dashed form; unparsable input
     * returns null rather than 0.
     */
    public static String toYyyyMMddHHmmssStr(String yyyyMMddHHmmss) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            Date date = sdf.parse(yyyyMMddHHmmss);
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return sdf.format(date);
        } catch (Exception e) {
            return null;
        }
    }

}
