package com.velnenor.trackidcommon.util;

import java.util.Collection;
import java.util.Map;

/**
 * Null-safe checks and printing for collections.
 */
public class ListUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * Example: a list of "a" and "b" prints as "[a, b]"; null prints as "null".
     */
    public static String print(Collection<?> collection) {
        return String.valueOf(collection);
    }
}
