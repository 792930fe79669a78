// Stand-in for the host platform's class: only what this project calls.
package kd.bos.form;

public enum ConfirmTypes {
    Default
}
