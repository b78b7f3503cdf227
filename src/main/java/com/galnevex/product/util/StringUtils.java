/*
 * Only null or zero length counts as empty, so whitespace does not; BaoLiaoActivity trims before
 * asking.
 */
package com.galnevex.product.util;

public class StringUtils {
    /**
     * @return null或空串时为true
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
