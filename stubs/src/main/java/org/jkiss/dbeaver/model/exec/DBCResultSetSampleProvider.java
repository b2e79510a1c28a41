// Stand-in for the host platform: a result set that gives some rows ahead, to guess its columns.
package org.jkiss.dbeaver.model.exec;

import java.util.List;

public interface DBCResultSetSampleProvider {

    List<Object[]> getSampleRows(DBCSession session, int maxRows) throws DBCException;
}
