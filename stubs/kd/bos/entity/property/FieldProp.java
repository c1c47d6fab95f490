// Stand-in for the form platform's field property: its name and display name.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;

public class FieldProp {
    private final String name;
    private final LocaleString displayName;

    public FieldProp(String name, String displayName) {
        this.name = name;
        this.displayName = new LocaleString(displayName);
    }

    public String getName() {
        return name;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }
}
