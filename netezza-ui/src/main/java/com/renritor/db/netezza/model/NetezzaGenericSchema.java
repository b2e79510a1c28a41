/*
 * Keeps a Netezza schema's own copy of its name, which setName can change after creation, and
 * lists the schema's views with their definitions. The views are read from _V_VIEW by that name on
 * the first call and the same list is returned on later ones.
 */
package com.renritor.db.netezza.model;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBDatabaseException;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;
import org.jkiss.dbeaver.ext.generic.model.GenericSchema;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.meta.Association;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * A Netezza schema; a new one gets its name when it is created. Its views come with their source,
 * from the system view _V_VIEW.
 */
public class NetezzaGenericSchema extends GenericSchema {

    /**
     * Kept apart from the name given to super so a schema made with null can be named later;
     * getName answers from this field.
     */
    private String name;
    private List<NetezzaSourceObject> views;

    public NetezzaGenericSchema(GenericDataSource dataSource, String name) {
        super(dataSource, name);
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Association
    public List<NetezzaSourceObject> getViews(DBRProgressMonitor monitor) throws DBException {
        // Null means not read yet; an empty result is cached too, so a schema without views is
        // queried once. The query uses the name at that moment, and a later rename does not reread
        // the list.
        if (views == null) {
            List<NetezzaSourceObject> result = new ArrayList<>();
            try (JDBCSession session = getDataSource().openSession(monitor, "Read views");
                 JDBCPreparedStatement dbStat = session.prepareStatement(
                     "SELECT VIEWNAME, DEFINITION FROM _V_VIEW WHERE SCHEMA = ? ORDER BY VIEWNAME")) {
                dbStat.setString(1, name);
                try (JDBCResultSet dbResult = dbStat.executeQuery()) {
                    while (dbResult.next()) {
                        result.add(new NetezzaSourceObject(this, dbResult.getString(1), dbResult.getString(2)));
                    }
                }
            } catch (SQLException e) {
                throw new DBDatabaseException(e, getDataSource());
            }
            views = result;
        }
        return views;
    }
}
