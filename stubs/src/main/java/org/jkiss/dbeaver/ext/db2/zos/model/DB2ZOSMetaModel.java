// Stand-in for the host platform: the meta model of DB2 for z/OS, which reads a schema's tables
// from SYSIBM.SYSTABLES and names the JDBC metadata columns as the SYSIBM catalog does.
package org.jkiss.dbeaver.ext.db2.zos.model;

import java.sql.SQLException;
import java.util.Map;

import org.jkiss.dbeaver.ext.generic.model.GenericStructContainer;
import org.jkiss.dbeaver.ext.generic.model.meta.GenericMetaModel;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;

public class DB2ZOSMetaModel extends GenericMetaModel {

    private static final Map<String, String> CATALOG_COLUMNS = Map.of(
        "TABLE_NAME", "NAME",
        "TABLE_TYPE", "TYPE",
        "COLUMN_NAME", "NAME",
        "TYPE_NAME", "COLTYPE",
        "ORDINAL_POSITION", "COLNO",
        "COLUMN_SIZE", "LENGTH",
        "DECIMAL_DIGITS", "SCALE",
        "NULLABLE", "NULLS",
        "COLUMN_DEF", "DEFAULTVALUE",
        "PK_NAME", "CONSTNAME");

    @Override
    public String getCatalogColumnName(String jdbcName) {
        return jdbcName.equals("FK_NAME") ? "CONSTNAME" : CATALOG_COLUMNS.getOrDefault(jdbcName, jdbcName);
    }

    @Override
    public JDBCStatement prepareTableLoadStatement(JDBCSession session, GenericStructContainer owner) throws SQLException {
        JDBCPreparedStatement dbStat = session.prepareStatement("SELECT * FROM SYSIBM.SYSTABLES WHERE CREATOR=? ORDER BY NAME");
        dbStat.setString(1, owner.getName());
        return dbStat;
    }
}
