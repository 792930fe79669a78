// Stand-in for the host platform's class: only what this project calls.
package kd.bos.context;

import kd.bos.lang.Lang;

/** The current user, org and language; settable, with plain defaults. */
public class RequestContext {
    private static RequestContext current = new RequestContext();
    private long currUserId = 1L;
    private long orgId = 100L;
    private Lang lang = Lang.zh_CN;

    public static RequestContext get() {
        return current;
    }

    public static void reset() {
        current = new RequestContext();
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public Lang getLang() {
        return lang;
    }

    public void setLang(Lang lang) {
        this.lang = lang;
    }
}
