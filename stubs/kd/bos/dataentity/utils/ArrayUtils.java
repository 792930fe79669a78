// Stand-in for the host platform's class: only what this project calls.
package kd.bos.dataentity.utils;

public class ArrayUtils {
    public static boolean isEmpty(int[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(int[] array) {
        return !isEmpty(array);
    }
}
