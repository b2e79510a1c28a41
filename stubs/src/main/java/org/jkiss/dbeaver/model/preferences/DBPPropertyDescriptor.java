// Stand-in for the host platform: describes one property of an object.
package org.jkiss.dbeaver.model.preferences;

public interface DBPPropertyDescriptor {

    String getId();

    String getDisplayName();

    String getCategory();

    String getDescription();

    Class<?> getDataType();

    boolean isRequired();

    Object getDefaultValue();

    boolean isEditable();
}
