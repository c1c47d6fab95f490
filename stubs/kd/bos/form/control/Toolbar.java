// Stand-in for the form platform's toolbar: a click on one of its items is passed on to the plug-ins listening to it.
package kd.bos.form.control;

import java.util.List;

import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public class Toolbar extends Control {
    public final List<String> items;

    public Toolbar(String key, List<String> items) {
        super(key);
        this.items = items;
    }

    public void addItemClickListener(AbstractFormPlugin listener) {
        listeners.add(listener);
    }

    public void itemClick(String itemKey) {
        for (AbstractFormPlugin listener : listeners) {
            listener.itemClick(new ItemClickEvent(this, itemKey));
        }
    }
}
