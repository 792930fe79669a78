// Stand-in for the host platform's class: only what this project calls.
package kd.bos.entity.property;

public class TextProp extends FieldProp {
    @Override
    public Object convert(Object value) {
        return value == null ? "" : value.toString();
    }
}
