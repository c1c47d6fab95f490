// Stand-in for the form platform's view, data model and show parameter of one open form. A form opens from its
// view file, views/FORM.view in the main resources, whose lines name its plug-in, its app and its controls.
package kd.bos.form;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.FieldProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.Toolbar;
import kd.bos.form.field.TextEdit;
import kd.bos.form.plugin.AbstractFormPlugin;

public class FormView {
    private final String formId;
    private final Map<String, Object> customParams;
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, Object> values = new HashMap<>();
    private final IPageCache pageCache = new IPageCache();
    private String appId;
    private AbstractFormPlugin plugin;
    private boolean init;
    private boolean closed;

    private FormView(String formId, Map<String, Object> customParams) {
        this.formId = formId;
        this.customParams = new HashMap<>(customParams);
    }

    public static FormView open(String formId, Map<String, Object> customParams) throws Exception {
        InputStream file = FormView.class.getResourceAsStream("/views/" + formId + ".view");
        if (file == null) {
            throw new KDBizException("no form " + formId);
        }
        FormView view = new FormView(formId, customParams);
        for (String line : new String(file.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
            String[] words = line.trim().split(" ", 3);
            switch (words[0]) {
                // Only one plug-in per form here, a later plugin line replacing an earlier one,
                // while the platform runs every plug-in registered on the form.
                case "plugin" -> view.plugin = (AbstractFormPlugin) Class.forName(words[1]).getDeclaredConstructor().newInstance();
                case "app" -> view.appId = words[1];
                case "button" -> view.controls.put(words[1], new Button(words[1]));
                case "label" -> view.controls.put(words[1], new Label(words[1]));
                case "toolbar" -> view.controls.put(words[1], new Toolbar(words[1], List.of(words[2].split(" "))));
                case "field", "hidden" -> {
                    TextEdit field = new TextEdit(words[1], words[2]);
                    field.visible = "field".equals(words[0]);
                    view.controls.put(words[1], field);
                }
                default -> { }
            }
        }
        view.plugin.setView(view);
        view.plugin.registerListener(new EventObject(view));
        view.plugin.afterCreateNewData(new EventObject(view));
        return view;
    }

    /**
     * Returns the view itself, unlike the platform, where the show parameter is a separate object
     * holding the app and form ids.
     */
    public FormView getFormShowParameter() {
        return this;
    }

    public String getFormId() {
        return formId;
    }

    public String getAppId() {
        return appId;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public IPageCache getPageCache() {
        return pageCache;
    }

    public Collection<Control> getControls() {
        return controls.values();
    }

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    public FieldProp getProperty(String key) {
        return controls.get(key) instanceof TextEdit field ? field.getProperty() : null;
    }

    public Object getValue(String key) {
        return values.get(key);
    }

    public void setValue(String key, Object value) {
        FieldProp property = getProperty(key);
        if (property == null) {
            throw new KDBizException("no field " + key);
        }
        Object old = values.put(key, value);
        if (!init && !Objects.equals(old, value)) {
            plugin.propertyChanged(new PropertyChangedArgs(property, new ChangeData(value)));
        }
    }

    public void beginInit() {
        init = true;
    }

    public void endInit() {
        init = false;
    }

    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            controls.get(key).enable = enable;
        }
    }

    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            controls.get(key).visible = visible;
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
        System.out.println("closed: " + formId);
    }

    /**
     * Messages are printed to standard output with a kind prefix rather than shown in the client,
     * which is what the tests read back.
     */
    public void showMessage(String message) {
        System.out.println("message: " + message);
    }

    public void showErrorNotification(String message) {
        System.out.println("error: " + message);
    }

    public void showSuccessNotification(String message) {
        System.out.println("success: " + message);
    }
}
