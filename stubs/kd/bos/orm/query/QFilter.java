// Stand-in for the host platform's class: only what this project calls.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;

/** A condition on a property path, combined left to right with the and/or conditions added to it. */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"and", filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"or", filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Every property path this filter and its nested ones read. */
    public List<String> getProperties() {
        List<String> properties = new ArrayList<>();
        properties.add(property);
        for (Object[] nest : nests) {
            properties.addAll(((QFilter) nest[1]).getProperties());
        }
        return properties;
    }

    /** Evaluates against the values the resolver gives for property paths; a reference compares by its id. */
    public boolean test(Function<String, Object> resolver) {
        boolean result = compare(normalize(resolver.apply(property)));
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(resolver);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean compare(Object actual) {
        switch (cp) {
            case "=":
                return same(actual, value);
            case "!=":
            case "<>":
                return !same(actual, value);
            case "in":
                return values().stream().anyMatch(v -> same(actual, v));
            case "not in":
                return values().stream().noneMatch(v -> same(actual, v));
            // Only "=", "!=", "<>", "in" and "not in" are evaluated here, and any other operator
            // throws UnsupportedOperationException; the platform's QFilter also accepts
            // comparisons such as ">", "<" and "like".
            default:
                throw new UnsupportedOperationException("operator " + cp);
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        return value instanceof Object[] ? Arrays.asList((Object[]) value) : Arrays.asList(value);
    }

    private static boolean same(Object left, Object right) {
        Object a = normalize(left);
        Object b = normalize(right);
        return a == null || b == null ? a == b : a.equals(b);
    }

    private static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
        }
        return value == null ? null : value.toString();
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (nests.isEmpty() ? "" : " " + nests.size() + " more");
    }
}
