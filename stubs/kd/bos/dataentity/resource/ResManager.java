// Stand-in for the host platform's class: only what this project calls.
package kd.bos.dataentity.resource;

public class ResManager {
    /** The default text, formatted with the arguments when there are any. */
    public static String loadKDString(String text, String resId, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
