// Stand-in for the host platform: a property descriptor with its category, id, name and type.
package org.jkiss.dbeaver.model.impl;

import org.jkiss.dbeaver.model.preferences.DBPPropertyDescriptor;

public class PropertyDescriptor implements DBPPropertyDescriptor {

    private final String category;
    private final String id;
    private final String name;
    private final String description;
    private final Class<?> type;
    private final boolean required;
    private final Object defaultValue;
    private final boolean editable;

    /**
     * The validValues argument is dropped in this stub, while the host's descriptor keeps it as
     * the property's allowed values.
     */
    public PropertyDescriptor(String category, String id, String name, String description, Class<?> type, boolean required,
                              Object defaultValue, Object[] validValues, boolean editable) {
        this.category = category;
        this.id = id;
        this.name = name;
        this.description = description;
        this.type = type;
        this.required = required;
        this.defaultValue = defaultValue;
        this.editable = editable;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public String getCategory() {
        return category;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public Class<?> getDataType() {
        return type;
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    @Override
    public Object getDefaultValue() {
        return defaultValue;
    }

    @Override
    public boolean isEditable() {
        return editable;
    }
}
