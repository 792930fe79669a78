// Stand-in for the host platform's class: only what this project calls.
package kd.bos.form;

/** A dialog's size; no UI here, so it is not kept. */
public class StyleCss {
    public void setWidth(String width) {
    }

    public void setHeight(String height) {
    }
}
