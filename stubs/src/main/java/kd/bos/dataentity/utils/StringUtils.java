// Stands in for the host platform's string utilities so the module runs here.
package kd.bos.dataentity.utils;

public class StringUtils {

    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    public static boolean isNotBlank(Object obj) {
        return obj != null && !isBlank(obj.toString());
    }

    public static String[] split(String str, String separator) {
        return str.split(java.util.regex.Pattern.quote(separator));
    }
}
