// Stand-in for the maker's shared treasury class kd.tmc.fbp.common.util.DateUtils: only what this project calls.
package kd.tmc.fbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /** The date in the given pattern, e.g. "yyyy-MM-dd"; "" for no date. */
    public static String formatString(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern).format(date);
    }
}
