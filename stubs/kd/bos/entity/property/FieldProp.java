// Stand-in for the host platform's class: only what this project calls.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class FieldProp extends DynamicProperty implements IFieldHandle {
    private boolean convertTote = true;

    public void setConvertTote(boolean convertTote) {
        this.convertTote = convertTote;
    }

    @Override
    public boolean isConvertTote() {
        return convertTote;
    }
}
