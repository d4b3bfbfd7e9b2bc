/*
 * Shared emptiness test: one static check that treats null, empty text, empty collections, empty
 * maps and empty arrays the same way.
 */
package kd.scmc.pm.utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * 通用工具
 */
public class CommonUtils {

    /**
     * True for null, a blank string and an empty collection, map or array. Anything else, such as
     * BigDecimal.ZERO or 0L, is not null.
     */
    public static boolean isNull(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            // Whitespace-only text counts as empty because trim strips it before the length test,
            // so "  " gives true.
            return obj.toString().trim().isEmpty();
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        // Reflection also covers primitive arrays such as int[], which a cast to Object[] could
        // not read.
        if (obj.getClass().isArray()) {
            return Array.getLength(obj) == 0;
        }
        return false;
    }
}
