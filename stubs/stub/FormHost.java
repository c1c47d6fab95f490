// Stand-in for the host program of the form platform: a console that signs a user in, grants permissions, opens
// forms and passes on what a user types and clicks, one command a line:
// user ID | grant FORM_OR_ENTITY ITEM | open FORM [pkId] | set FIELD [VALUE...] | click KEY | item KEY | show | list ENTITY
package stub;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormView;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.Toolbar;
import kd.bos.form.field.TextEdit;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.imc.bdm.common.constant.ImcPermItemEnum;

public class FormHost {
    public static void main(String[] args) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        FormView form = null;
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split(" ", 3);
            if (words[0].isEmpty()) {
                continue;
            }
            try {
                if (form == null && List.of("set", "click", "item", "show").contains(words[0])) {
                    throw new KDBizException("no open form");
                }
                switch (words[0]) {
                    case "user" -> RequestContext.get().setUserId(Long.parseLong(words[1]));
                    case "grant" -> PermissionServiceHelper.grant(RequestContext.get().getUserId(), words[1], ImcPermItemEnum.valueOf(words[2]).name());
                    case "open" -> form = FormView.open(words[1], words.length > 2 ? Map.of("pkId", words[2]) : Map.of());
                    case "set" -> {
                        Control field = form.getControl(words[1]);
                        if (!(field instanceof TextEdit) || !field.visible || !field.enable) {
                            throw new KDBizException("no field to type in: " + words[1]);
                        }
                        form.setValue(words[1], words.length > 2 ? words[2] : null);
                    }
                    case "click" -> {
                        if (!(form.getControl(words[1]) instanceof Button button)) {
                            throw new KDBizException("no button " + words[1]);
                        }
                        button.click();
                    }
                    case "item" -> form.getControls().stream().filter(c -> c instanceof Toolbar bar && bar.items.contains(words[1]))
                            .findFirst().map(Toolbar.class::cast).orElseThrow(() -> new KDBizException("no item " + words[1])).itemClick(words[1]);
                    case "show" -> show(form);
                    case "list" -> {
                        for (DynamicObject row : BusinessDataServiceHelper.load(words[1], null, new QFilter[0])) {
                            System.out.println(row);
                        }
                    }
                    default -> throw new KDBizException("unknown command " + words[0]);
                }
            } catch (Exception e) {
                System.out.println("error: " + e.getMessage());
            }
            if (form != null && form.isClosed()) {
                form = null;
            }
        }
    }

    private static void show(FormView form) {
        for (Control control : form.getControls()) {
            if (control instanceof TextEdit field) {
                System.out.println(field.getKey() + " (" + field.getProperty().getDisplayName().getLocaleValue() + ") = " + form.getValue(field.getKey())
                        + (field.visible ? "" : " [hidden]") + (field.enable ? "" : " [disabled]"));
            } else if (control instanceof Label label) {
                System.out.println(label.getKey() + ":\n" + label.getText());
            }
        }
    }
}
