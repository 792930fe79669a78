// Stand-in for the host platform's class: only what this project calls.
package kd.bos.designer.botp;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;

public class EntityParseHelper {
    /** A field of the entity can take a converted value. */
    public static boolean isSupportConvField(MainEntityType type, IDataEntityProperty property) {
        return property instanceof FieldProp && type.findProperty(property.getName()) == property;
    }
}
