// Stand-in for the host platform's class: only what this project calls.
package kd.bos.dataentity.utils;

public class StringUtils {
    public static boolean isNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }

    public static boolean isBlank(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }
}
