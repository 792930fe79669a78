// Stand-in for the host platform's class: only what this project calls.
package kd.bos.form;

public interface IPageCache {
    String get(String key);

    void put(String key, String value);
}
