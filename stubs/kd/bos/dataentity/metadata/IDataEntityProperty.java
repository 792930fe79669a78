// Stand-in for the host platform's class: only what this project calls.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();
}
