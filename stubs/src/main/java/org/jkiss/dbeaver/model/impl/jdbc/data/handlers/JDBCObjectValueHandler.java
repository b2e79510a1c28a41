// Stand-in for the host platform: handles values as the driver gives them (plain Java objects).
package org.jkiss.dbeaver.model.impl.jdbc.data.handlers;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCLogicalOperator;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class JDBCObjectValueHandler implements DBDValueHandler {

    @Override
    public Class<?> getValueObjectType(DBSTypedObject attribute) {
        return Object.class;
    }

    @Override
    public String getValueContentType(DBSTypedObject attribute) {
        return "text/plain";
    }

    @Override
    public String getValueDisplayString(DBSTypedObject column, Object value, DBDDisplayFormat format) {
        Object raw = DBUtils.getRawValue(value);
        return raw == null ? "" : raw.toString();
    }

    @Override
    public Object getValueFromObject(DBCSession session, DBSTypedObject type, Object object, boolean copy, boolean validateValue)
        throws DBCException {
        return object;
    }

    @Override
    public Object createNewValueObject(DBCSession session, DBSTypedObject type) {
        return null;
    }

    /**
     * Releases nothing; DBeaver releases a DBDValue passed here.
     */
    @Override
    public void releaseValueObject(Object value) {
    }

    /**
     * Offers every operator; DBeaver narrows the list by the attribute's data kind.
     */
    @Override
    public DBCLogicalOperator[] getSupportedOperators(DBSTypedObject attribute) {
        return DBCLogicalOperator.values();
    }

    @Override
    public Object fetchValueObject(DBCSession session, DBCResultSet resultSet, DBSTypedObject type, int index) throws DBCException {
        return getValueFromObject(session, type, resultSet.getAttributeValue(index), false, false);
    }

    @Override
    public void bindValueObject(DBCSession session, DBCStatement statement, DBSTypedObject type, int index, Object value) throws DBCException {
        if (!(statement instanceof PreparedStatement prepared)) {
            throw new DBCException("No parameters in " + statement.getQueryString());
        }
        try {
            prepared.setObject(index + 1, DBUtils.getRawValue(value));
        } catch (SQLException e) {
            throw new DBCException(e.getMessage(), e);
        }
    }
}
