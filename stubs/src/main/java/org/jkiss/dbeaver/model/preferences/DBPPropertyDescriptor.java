// Stand-in for the host platform: describes one property (of a connection, a driver).
package org.jkiss.dbeaver.model.preferences;

public interface DBPPropertyDescriptor {

    String getCategory();

    String getId();

    String getDisplayName();

    String getDescription();

    Class<?> getDataType();

    boolean isRequired();

    Object getDefaultValue();

    boolean isEditable();
}
