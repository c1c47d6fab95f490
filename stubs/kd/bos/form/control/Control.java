// Stand-in for the form platform's control: a keyed part of a form that can be hidden or disabled, with the
// plug-ins listening to it.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.plugin.AbstractFormPlugin;

public class Control {
    protected final List<AbstractFormPlugin> listeners = new ArrayList<>();
    private final String key;
    public boolean visible = true;
    public boolean enable = true;

    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
