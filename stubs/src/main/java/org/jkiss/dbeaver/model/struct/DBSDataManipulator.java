// Stand-in for the host platform: an object whose rows can be changed.
package org.jkiss.dbeaver.model.struct;

import java.util.Map;

import org.jkiss.dbeaver.model.data.DBDDataReceiver;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionSource;
import org.jkiss.dbeaver.model.exec.DBCSession;

public interface DBSDataManipulator {

    String FEATURE_DATA_INSERT = "data.insert";
    String FEATURE_DATA_UPDATE = "data.update";
    String FEATURE_DATA_DELETE = "data.delete";

    /** Rows queued and then run together. */
    interface ExecuteBatch {
    }

    ExecuteBatch insertData(DBCSession session, DBSAttributeBase[] attributes, DBDDataReceiver keysReceiver, DBCExecutionSource source,
                            Map<String, Object> options) throws DBCException;
}
