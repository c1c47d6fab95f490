// Stand-in for the form platform's button: a click is passed on to the plug-ins listening to it.
package kd.bos.form.control;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;

public class Button extends Control {
    public Button(String key) {
        super(key);
    }

    public void addClickListener(AbstractFormPlugin listener) {
        listeners.add(listener);
    }

    public void click() {
        for (AbstractFormPlugin listener : listeners) {
            listener.click(new EventObject(this));
        }
    }
}
