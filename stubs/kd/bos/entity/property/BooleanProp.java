// Stand-in for the host platform's class: only what this project calls.
package kd.bos.entity.property;

public class BooleanProp extends FieldProp {
    @Override
    public Object convert(Object value) {
        return value == null ? Boolean.FALSE : Boolean.valueOf(value.toString());
    }
}
