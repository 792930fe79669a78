// Stand-in for the host platform's class: only what this project calls.
package kd.bos.form;

public interface IClientViewProxy {
    void addAction(String action, Object param);
}
