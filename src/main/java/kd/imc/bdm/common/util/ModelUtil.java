package kd.imc.bdm.common.util;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.AbstractFormPlugin;

public class ModelUtil {

    /**
     * Copies each value of the object whose property the form's model has into the model.
     */
    public static void setModelValueFromDynamicObject(DynamicObject object, AbstractFormPlugin plugin) {
        for (Map.Entry<String, Object> entry : object.getValues().entrySet()) {
            if (plugin.getModel().getProperty(entry.getKey()) != null) {
                plugin.getModel().setValue(entry.getKey(), entry.getValue());
            }
        }
    }
}
