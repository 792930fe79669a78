// Stand-in for the host platform's class: only what this project calls.
package kd.bos.logging;

import java.util.logging.Logger;

public class LogFactory {
    public static Log getLog(Class<?> cls) {
        Logger logger = Logger.getLogger(cls.getName());
        return logger::fine;
    }
}
