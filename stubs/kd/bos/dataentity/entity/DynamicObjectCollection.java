// Stand-in for the host platform's class: only what this project calls.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.entity.EntityType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private EntityType type;

    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(EntityType type) {
        this.type = type;
    }

    /** Appends a row of this collection's type, with its defaults. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(type);
        add(row);
        return row;
    }
}
