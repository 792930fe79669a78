// Stand-in for the host platform's class: only what this project calls.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
