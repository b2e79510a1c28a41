// Stand-in for the host platform: shows values as the driver gives them.
package org.jkiss.dbeaver.model.impl.data;

import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class DefaultValueHandler implements DBDValueHandler {

    public static final DefaultValueHandler INSTANCE = new DefaultValueHandler();

    @Override
    public Object getValueFromObject(DBCSession session, DBSTypedObject type, Object object, boolean copy, boolean validateValue) {
        return object;
    }
}
