// Stand-in for the host platform's class: only what this project calls.
package kd.bos.form;

public class OpenStyle {
    private ShowType showType;
    private String targetKey;

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public ShowType getShowType() {
        return showType;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setInlineStyleCss(StyleCss inlineStyleCss) {
    }
}
