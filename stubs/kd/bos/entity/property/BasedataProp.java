// Stand-in for the host platform's class: only what this project calls.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

public class BasedataProp extends FieldProp {
    private String baseEntityId;

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    /** An object stays as it is; a pk is looked up in the store. */
    @Override
    public Object convert(Object value) {
        if (value == null || value instanceof DynamicObject) {
            return value;
        }
        if (value.toString().isEmpty() || "0".equals(value.toString())) {
            return null;
        }
        return DataStore.find(baseEntityId, value);
    }
}
