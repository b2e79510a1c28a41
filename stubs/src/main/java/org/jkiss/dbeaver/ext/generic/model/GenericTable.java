// Stand-in for the host platform: a table or view of a generic schema.
package org.jkiss.dbeaver.ext.generic.model;

import java.util.Map;

import org.jkiss.dbeaver.model.data.DBDDataReceiver;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionSource;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.dbeaver.model.struct.DBSDataManipulator;

public class GenericTable extends GenericTableBase implements DBSDataManipulator {

    public GenericTable(GenericStructContainer container, String name, String tableType, JDBCResultSet dbResult) {
        super(container, name, tableType, dbResult);
    }

    /** What the data editor may do with the table's rows. */
    public String[] getSupportedFeatures() {
        return new String[] {FEATURE_DATA_INSERT, FEATURE_DATA_UPDATE, FEATURE_DATA_DELETE};
    }

    /** The data editor's inserts are not run by the stand-in. */
    @Override
    public ExecuteBatch insertData(DBCSession session, DBSAttributeBase[] attributes, DBDDataReceiver keysReceiver, DBCExecutionSource source,
                                   Map<String, Object> options) throws DBCException {
        throw new DBCException("Rows are not inserted into " + getName() + " here");
    }
}
