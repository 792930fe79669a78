// Stand-in for the host platform's class: only what this project calls.
package kd.bos.lang;

public enum Lang {
    zh_CN, en_US
}
