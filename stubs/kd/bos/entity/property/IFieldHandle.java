// Stand-in for the host platform's class: only what this project calls.
package kd.bos.entity.property;

public interface IFieldHandle {
    boolean isConvertTote();
}
