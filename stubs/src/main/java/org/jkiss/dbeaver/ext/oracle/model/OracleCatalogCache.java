// Stand-in for the host platform: objects of one kind read from an Oracle catalog view, with the owner's names as parameters.
package org.jkiss.dbeaver.ext.oracle.model;

import java.sql.SQLException;
import java.util.List;
import java.util.function.Function;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;
import org.jkiss.dbeaver.model.impl.jdbc.cache.JDBCObjectLookupCache;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class OracleCatalogCache<OWNER extends DBSObject, OBJECT extends DBSObject> extends JDBCObjectLookupCache<OWNER, OBJECT> {

    /** Makes one object of a row. */
    public interface RowReader<OWNER, OBJECT> {
        OBJECT read(OWNER owner, JDBCResultSet row) throws SQLException, DBException;
    }

    private final String query;
    private final String nameColumn;
    private final String order;
    private final Function<OWNER, List<String>> parameters;
    private final RowReader<OWNER, OBJECT> reader;

    /** query ends in a WHERE clause whose parameters the owner gives; a name looked up is matched on nameColumn. */
    public OracleCatalogCache(String query, String nameColumn, String order, Function<OWNER, List<String>> parameters, RowReader<OWNER, OBJECT> reader) {
        this.query = query;
        this.nameColumn = nameColumn;
        this.order = order;
        this.parameters = parameters;
        this.reader = reader;
    }

    @Override
    public JDBCStatement prepareLookupStatement(JDBCSession session, OWNER owner, OBJECT object, String objectName) throws SQLException {
        String name = object != null ? object.getName() : objectName;
        JDBCPreparedStatement statement = session.prepareStatement(
            query + (name != null ? " AND " + nameColumn + " = ?" : "") + " ORDER BY " + order);
        List<String> values = parameters.apply(owner);
        for (int index = 0; index < values.size(); index++) {
            statement.setString(index + 1, values.get(index));
        }
        if (name != null) {
            statement.setString(values.size() + 1, name);
        }
        return statement;
    }

    @Override
    protected OBJECT fetchObject(JDBCSession session, OWNER owner, JDBCResultSet dbResult) throws SQLException, DBException {
        return reader.read(owner, dbResult);
    }
}
