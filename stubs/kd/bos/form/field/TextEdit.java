// Stand-in for the form platform's text field: a control bound to one property of the form's model.
package kd.bos.form.field;

import kd.bos.entity.property.FieldProp;
import kd.bos.form.control.Control;

public class TextEdit extends Control {
    private final FieldProp property;

    public TextEdit(String key, String displayName) {
        super(key);
        this.property = new FieldProp(key, displayName);
    }

    public FieldProp getProperty() {
        return property;
    }
}
