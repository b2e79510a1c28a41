// Stand-in for the host platform: a property descriptor with its category, id, name and type.
package org.jkiss.dbeaver.model.impl;

import org.jkiss.dbeaver.model.preferences.DBPPropertyDescriptor;

public class PropertyDescriptor implements DBPPropertyDescriptor {

    private final String id;
    private final String name;

    public PropertyDescriptor(String category, String id, String name, String description, Class<?> type, boolean required,
                              String defaultValue, Object[] validValues, boolean editable) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getDisplayName() {
        return name;
    }
}
