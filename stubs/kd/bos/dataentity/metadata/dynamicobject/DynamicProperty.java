// Stand-in for the host platform's class: only what this project calls.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty, Serializable {
    private String name;
    private LocaleString displayName;
    private Object defaultValue;

    public void init(String name, String displayName, Object defaultValue) {
        this.name = name;
        this.displayName = new LocaleString(displayName == null ? name : displayName);
        this.defaultValue = defaultValue;
    }

    @Override
    public String getName() {
        return name;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    /** The value a new object starts with. */
    public Object getDefaultValue() {
        return defaultValue;
    }

    /** Turns a value from a data file or an edit into this property's kind of value. */
    public Object convert(Object value) {
        return value;
    }
}
