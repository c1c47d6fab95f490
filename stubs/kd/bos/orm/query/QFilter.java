// Stand-in for the form platform's query filter: "=" and "in" on one property, comparing values by their text.
package kd.bos.orm.query;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean test(DynamicObject row) {
        Object[] values = "in".equals(cp) ? (Object[]) value : new Object[]{value};
        for (Object one : values) {
            if (String.valueOf(one).equals(String.valueOf(row.get(property)))) {
                return true;
            }
        }
        return false;
    }
}
