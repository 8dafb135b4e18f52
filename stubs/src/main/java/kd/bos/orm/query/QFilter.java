// Stand-in for the platform's query filter, evaluated in memory; and/or add the condition to this filter in place.
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter implements Serializable {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"and", filter});
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"or", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /** Whether the row matches this filter and its nested ones, read left to right. */
    public boolean test(DynamicObject row) {
        boolean result = matches(row);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(row);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    public static boolean test(DynamicObject row, QFilter... filters) {
        return filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.test(row));
    }

    /** A path through an entry or multi-value field reads each row: a positive test needs one, a negative one all. */
    private boolean matches(DynamicObject row) {
        List<Object> actuals = new ArrayList<>();
        read(row, property, actuals);
        boolean negative = "!=".equals(cp) || "<>".equals(cp) || "not in".equals(cp) || "is null".equals(cp);
        return negative ? actuals.stream().allMatch(this::compareWith) : actuals.stream().anyMatch(this::compareWith);
    }

    private static void read(Object base, String path, List<Object> out) {
        if (base instanceof Collection) {
            ((Collection<?>) base).forEach(o -> read(o, path, out));
            return;
        }
        int dot = path.indexOf('.');
        Object head = dot < 0 ? null : ((DynamicObject) base).get(path.substring(0, dot));
        if (head instanceof DynamicObject || head instanceof Collection) {
            read(head, path.substring(dot + 1), out);
        } else {
            out.add(((DynamicObject) base).get(path));
        }
    }

    private boolean compareWith(Object found) {
        String actual = norm(found);
        switch (cp) {
            case "=":
                return Objects.equals(actual, norm(value));
            case "!=":
            case "<>":
                return !Objects.equals(actual, norm(value));
            case "in":
                return values().contains(actual);
            case "not in":
                return !values().contains(actual);
            case "is null":
                return actual == null || actual.isEmpty();
            case "is not null":
                return actual != null && !actual.isEmpty();
            case "like":
                return actual != null && actual.matches(norm(value).replace("%", ".*").replace("_", "."));
            case ">":
            case ">=":
            case "<":
            case "<=":
                if (actual == null) {
                    return false;
                }
                int c = compare(actual, norm(value));
                return cp.startsWith(">") ? c > 0 || (cp.endsWith("=") && c == 0) : c < 0 || (cp.endsWith("=") && c == 0);
            // Operators not listed above, such as "not like", throw here, although the platform's
            // filter accepts them.
            default:
                throw new UnsupportedOperationException("QFilter " + cp);
        }
    }

    private List<String> values() {
        Collection<?> coll = value instanceof Collection ? (Collection<?>) value
                : value instanceof Object[] ? Arrays.asList((Object[]) value) : Arrays.asList(value);
        List<String> list = new ArrayList<>();
        coll.forEach(v -> list.add(norm(v)));
        return list;
    }

    private static int compare(String a, String b) {
        try {
            return new BigDecimal(a).compareTo(new BigDecimal(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    /** Values as comparable text: references by id, booleans as 1/0, numbers without trailing zeros. */
    private static String norm(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v == null) {
            return null;
        } else if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        } else if (v instanceof Number) {
            return new BigDecimal(v.toString()).stripTrailingZeros().toPlainString();
        }
        return v.toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(property + " " + cp + " " + value);
        nests.forEach(n -> sb.append(' ').append(n[0]).append(" (").append(n[1]).append(')'));
        return sb.toString();
    }
}
