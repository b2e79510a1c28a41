/*
 * Reads a DB2 z/OS table's DDL from the server with the SYSPROC.ADMIN_INFO_SQL stored procedure,
 * and falls back to generically generated DDL when that fails. readDDLFromServer returns a message
 * string instead of DDL for tables in system schemas and for names that contain spaces. Otherwise
 * it opens a metadata session, binds the schema and table names, and checks the procedure's return
 * code. It then joins column 3 of every row of the first non-null result set.
 * DB2ZOSUtils.extractTableDDL finally keeps only the CREATE TABLE and CREATE INDEX statements from
 * that text.
 */
package com.renritor.db.db2.zos;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Map;

import org.jkiss.dbeaver.DBDatabaseException;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.ext.db2.DB2Messages;
import org.jkiss.dbeaver.ext.generic.model.GenericTableBase;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCCallableStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCUtils;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBStructUtils;
import org.jkiss.utils.CommonUtils;

public class DB2ZOSMetaModelExt extends DB2ZOSMetaModelTest {
    
    private static final Log log = Log.getLog(DB2ZOSMetaModelExt.class);
    private final static String DDL_LINE_SEP = "\n";

    /**
     * Any exception from the server path leads to DDL built by DBStructUtils.generateTableDDL,
     * including a nonzero procedure return code or a runtime error. The failure is only logged at
     * debug level, so the caller never sees it.
     */
    @Override
    public String getTableDDL(DBRProgressMonitor monitor, GenericTableBase table, Map<String, Object> options)
            throws DBException {
        try {
            return readDDLFromServer(monitor, table);
        } catch (Exception e) {
            // Fall back to generated DDL
            log.debug("Error reading DDL from server", e);
            return DBStructUtils.generateTableDDL(monitor, table, options, true);
        }
    }

    private static String readDDLFromServer(DBRProgressMonitor monitor, GenericTableBase table)
            throws DBDatabaseException {
        // We use the ibm "admin_info_sql" procedure to generate DDL of a table

        if (table.getSchema() != null && table.getSchema().isSystem()) {
            // This message is returned as if it were the DDL and no exception is thrown, so
            // getTableDDL shows the message and does not fall back.
            return DB2Messages.no_ddl_for_system_tables;
        }

        // The test uses the fully qualified DDL name, so a space in either the schema name or the
        // table name leads here.
        if (table.getFullyQualifiedName(DBPEvaluationContext.DDL).contains(" ")) {
            return DB2Messages.no_ddl_for_spaces_in_name;
        }

        String ddl;
        // Two units of work are declared but only one is reported; the finally block closes the
        // task in every case.
        monitor.beginTask("Generating DDL", 2);
        try (final JDBCSession session = (JDBCSession) DBUtils.openMetaSession(monitor, table.getDataSource(),
                "Generate table DDL")) {
            final String creatorName = table.getSchema().getName();
            log.debug("Generate DB2 Z/OS DDL for table: " + table.getFullyQualifiedName(DBPEvaluationContext.DDL));
            monitor.worked(1);
            // Parameters 1 and 2 are the creator (schema) and table name, and parameters 3 and 4
            // are the output return code and message. Everything else is passed as fixed literals.
            try (JDBCCallableStatement dbStat = session.prepareCall(
                    "CALL SYSPROC.ADMIN_INFO_SQL(?,?,'DEFAULT','NONE','0','N','N','Y','NONE','N','R','NONE','00001.001.001',?,?)")) {

                dbStat.setString(1, creatorName);
                dbStat.setString(2, table.getName());
                dbStat.registerOutParameter(3, Types.INTEGER);
                dbStat.registerOutParameter(4, Types.VARCHAR);

                log.trace("Generate DDL JDBCCallableStatement: " + dbStat);
                // execute returns true when the first result is a result set, which starts the
                // read loop below; false leaves the buffer empty.
                boolean resultsAvailable = dbStat.execute();
                // A nonzero result code means the procedure failed: getTableDDL falls back to
                // generated DDL.
                final int resultCode = dbStat.getInt(3);
                final String errorMessage = dbStat.getString(4);
                log.debug("DDL read result: " + resultCode + " (" + errorMessage + ")");
                if (resultCode != 0) {
                    throw new DBDatabaseException("DDL read failed: " + resultCode + " (" + errorMessage + ")", null, table.getDataSource());
                }

                final StringBuilder sb = new StringBuilder();
                // Null result sets are skipped with getMoreResults, and the first real one is read
                // and then ends the loop. If no result set appears, the buffer stays empty and
                // extractTableDDL returns that empty text.
                while (resultsAvailable) {
                    try (JDBCResultSet dbResult = dbStat.getResultSet()) {
                        if (dbResult == null) {
                            log.debug("Skip null result set");
                            resultsAvailable = dbStat.getMoreResults();
                        } else {
                            while (dbResult.next()) {
                                // Column 3 carries the DDL text. Empty lines are dropped, and each
                                // kept line ends with a newline so that statements spanning rows
                                // stay readable.
                                final String resultText = JDBCUtils.safeGetStringTrimmed(dbResult, 3);
                                if (CommonUtils.isNotEmpty(resultText)) {
                                    sb.append(resultText.trim()).append(DDL_LINE_SEP);
                                }
                            }
                            // we only expect 1 RS!
                            resultsAvailable = false;
                        }
                    }
                }

                // Separate table DDL and index DDL
                ddl = DB2ZOSUtils.extractTableDDL(sb.toString(), true);
            }
        } catch (SQLException e) {
            // SQL errors are wrapped here and then caught by getTableDDL, which falls back to
            // generated DDL.
            throw new DBDatabaseException(e, table.getDataSource());
        } finally {
            monitor.done();
        }
        return ddl;
    }
}
