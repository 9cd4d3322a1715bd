// Stands in for ObjectBox's io.objectbox.query.QueryBuilder. Conditions are ANDed unless or()/and()
// joins the last one with the next, left to right, as ObjectBox does; string conditions ignore
// ASCII case by default. R8 names: t/r/w = equal (String/long/boolean), I = notEqual,
// y = greater, z = less, q = contains, U = order, n(2)/n(3) = and/or, c = build.
package io.objectbox.query;

import io.objectbox.Box;
import io.objectbox.Property;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class QueryBuilder<T> {
    public static final int DESCENDING = 1;
    public static final int CASE_SENSITIVE = 2;
    public static final int NULLS_LAST = 8;

    /** A condition on a stored row: its id and its values by property id. */
    interface Condition {
        boolean test(long id, Map<Integer, Object> row);
    }

    private enum Operator { NONE, AND, OR }

    private final Box<T> box;
    private final List<Condition> conditions = new ArrayList<>();
    private Comparator<Map.Entry<Long, Map<Integer, Object>>> order;
    private Operator combineNextWith = Operator.NONE;

    public QueryBuilder(Box<T> box) {
        this.box = box;
    }

    static Object value(Property<?> property, long id, Map<Integer, Object> row) {
        return property.isId ? Long.valueOf(id) : row.get(property.id);
    }

    static String fold(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] >= 'A' && chars[i] <= 'Z') {
                chars[i] += 'a' - 'A';
            }
        }
        return new String(chars);
    }

    private QueryBuilder<T> add(Condition condition) {
        if (combineNextWith != Operator.NONE) {
            Condition previous = conditions.remove(conditions.size() - 1);
            Condition next = condition;
            condition = combineNextWith == Operator.OR
                    ? (id, row) -> previous.test(id, row) || next.test(id, row)
                    : (id, row) -> previous.test(id, row) && next.test(id, row);
            combineNextWith = Operator.NONE;
        }
        conditions.add(condition);
        return this;
    }

    private QueryBuilder<T> combine(Operator operator) {
        if (conditions.isEmpty()) {
            throw new IllegalStateException("No previous condition. Use operators like and() and or() only between two conditions.");
        }
        if (combineNextWith != Operator.NONE) {
            throw new IllegalStateException("Another operator is pending. Use operators like and() and or() only between two conditions.");
        }
        combineNextWith = operator;
        return this;
    }

    public QueryBuilder<T> and() {
        return combine(Operator.AND);
    }

    public QueryBuilder<T> or() {
        return combine(Operator.OR);
    }

    public QueryBuilder<T> equal(Property<T> property, String value) {
        return add((id, row) -> {
            Object v = value(property, id, row);
            return value == null ? v == null : v instanceof String && fold((String) v).equals(fold(value));
        });
    }

    public QueryBuilder<T> equal(Property<T> property, long value) {
        return add((id, row) -> {
            Object v = value(property, id, row);
            return v instanceof Number && ((Number) v).longValue() == value;
        });
    }

    public QueryBuilder<T> equal(Property<T> property, boolean value) {
        return add((id, row) -> {
            Object v = value(property, id, row);
            return v instanceof Number && (((Number) v).longValue() != 0) == value;
        });
    }

    public QueryBuilder<T> notEqual(Property<T> property, String value) {
        return add((id, row) -> {
            Object v = value(property, id, row);
            return v instanceof String && (value == null || !fold((String) v).equals(fold(value)));
        });
    }

    public QueryBuilder<T> greater(Property<T> property, long value) {
        return add((id, row) -> {
            Object v = value(property, id, row);
            return v instanceof Number && ((Number) v).longValue() > value;
        });
    }

    public QueryBuilder<T> less(Property<T> property, long value) {
        return add((id, row) -> {
            Object v = value(property, id, row);
            return v instanceof Number && ((Number) v).longValue() < value;
        });
    }

    public QueryBuilder<T> contains(Property<T> property, String value) {
        return add((id, row) -> {
            Object v = value(property, id, row);
            return v instanceof String && fold((String) v).contains(fold(value));
        });
    }

    /** Orders by the property; flags combine DESCENDING, CASE_SENSITIVE and NULLS_LAST. */
    public QueryBuilder<T> order(Property<T> property, int flags) {
        // Flag bits other than these three, such as UNSIGNED (4) and NULLS_ZERO (16) in ObjectBox,
        // are ignored here, so such an order falls back to the plain signed comparison with nulls
        // first.
        Comparator<Map.Entry<Long, Map<Integer, Object>>> next = (a, b) -> {
            Object x = value(property, a.getKey(), a.getValue());
            Object y = value(property, b.getKey(), b.getValue());
            if (x == null || y == null) {
                int nullsFirst = x == y ? 0 : x == null ? -1 : 1;
                return (flags & NULLS_LAST) != 0 ? -nullsFirst : nullsFirst;
            }
            int result;
            if (x instanceof String) {
                result = (flags & CASE_SENSITIVE) != 0 ? ((String) x).compareTo((String) y)
                        : fold((String) x).compareTo(fold((String) y));
            } else if (x instanceof Double || y instanceof Double) {
                result = Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
            } else {
                result = Long.compare(((Number) x).longValue(), ((Number) y).longValue());
            }
            return (flags & DESCENDING) != 0 ? -result : result;
        };
        order = order == null ? next : order.thenComparing(next);
        return this;
    }

    public Query<T> build() {
        if (combineNextWith != Operator.NONE) {
            throw new IllegalStateException("Incomplete logic condition. Use or()/and() between two conditions only.");
        }
        // The builder stays usable after build, and the query gets its own copy of the conditions;
        // ObjectBox closes the builder in build, so later calls on that builder throw there.
        return new Query<>(box, new ArrayList<>(conditions), order);
    }

    public QueryBuilder<T> t(Property<T> property, String value) {
        return equal(property, value);
    }

    public QueryBuilder<T> r(Property<T> property, long value) {
        return equal(property, value);
    }

    public QueryBuilder<T> w(Property<T> property, boolean value) {
        return equal(property, value);
    }

    public QueryBuilder<T> I(Property<T> property, String value) {
        return notEqual(property, value);
    }

    public QueryBuilder<T> y(Property<T> property, long value) {
        return greater(property, value);
    }

    public QueryBuilder<T> z(Property<T> property, long value) {
        return less(property, value);
    }

    public QueryBuilder<T> q(Property<T> property, String value) {
        return contains(property, value);
    }

    public QueryBuilder<T> U(Property<T> property, int flags) {
        return order(property, flags);
    }

    /** Operator 2 joins the next condition with AND, 3 with OR. */
    public QueryBuilder<T> n(int operator) {
        if (operator == 2) {
            return and();
        }
        if (operator == 3) {
            return or();
        }
        throw new IllegalArgumentException("Unknown operator " + operator);
    }

    public Query<T> c() {
        return build();
    }
}
