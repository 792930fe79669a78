// Stand-in for the host platform's class: only what this project calls.
package kd.bos.entity.property;

public class IntegerProp extends FieldProp {
    @Override
    public Object convert(Object value) {
        if (value == null || value.toString().isEmpty()) {
            return 0L;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }
}
