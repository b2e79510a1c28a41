// Stand-in for the host platform: an object whose properties are listed by descriptors.
package org.jkiss.dbeaver.model.preferences;

import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBPPropertySource {

    Object getEditableValue();

    DBPPropertyDescriptor[] getProperties();

    Object getPropertyValue(DBRProgressMonitor monitor, String id);

    boolean isPropertySet(String id);

    boolean isPropertyResettable(String id);

    void resetPropertyValue(DBRProgressMonitor monitor, String id);

    void resetPropertyValueToDefault(String id);

    void setPropertyValue(DBRProgressMonitor monitor, String id, Object value);
}
