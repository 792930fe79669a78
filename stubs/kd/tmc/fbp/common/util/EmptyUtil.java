// Stand-in for the maker's shared treasury class kd.tmc.fbp.common.util.EmptyUtil: only what this project calls.
package kd.tmc.fbp.common.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class EmptyUtil {

    /**
     * Null, blank text, an empty collection, map or array, and an integral 0 (an unset id) are
     * empty. Any other object, a DynamicObject included, is not.
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof DynamicObject) {
            return false;
        }
        if (obj instanceof CharSequence) {
            return obj.toString().trim().isEmpty();
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        if (obj.getClass().isArray()) {
            return Array.getLength(obj) == 0;
        }
        if (obj instanceof Long || obj instanceof Integer || obj instanceof Short || obj instanceof Byte) {
            return ((Number) obj).longValue() == 0L;
        }
        return false;
    }

    public static boolean isNoEmpty(Object obj) {
        return !isEmpty(obj);
    }

    /** Same rule as isEmpty: text made of blanks only counts as empty. */
    public static boolean isBlank(Object obj) {
        return isEmpty(obj);
    }

    public static boolean isNotBlank(Object obj) {
        return !isBlank(obj);
    }
}
