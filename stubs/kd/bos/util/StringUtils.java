// Stand-in for the host platform's class: only what this project calls.
package kd.bos.util;

public class StringUtils {
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
