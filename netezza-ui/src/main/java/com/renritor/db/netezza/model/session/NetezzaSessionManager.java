/*
 * Carries out session administration for one Netezza data source: getSessions builds
 * NetezzaSession objects from a query on _V_SESSION, and alterSessions sends one statement per
 * given session over a single JDBC session. Both open their own session with a void monitor and
 * turn any SQLException into a DBDatabaseException bound to the data source.
 */
package com.renritor.db.netezza.model.session;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import com.renritor.db.netezza.model.NetezzaDataSourceExt;

import org.jkiss.dbeaver.DBDatabaseException;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.admin.sessions.DBAServerSessionManager;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.utils.CommonUtils;

/**
 * Lists the sessions of a Netezza server from _V_SESSION (only the active ones with the option
 * "justActive"), and drops sessions, or with the option "rollbackTrans" rolls back their
 * transaction instead.
 */
public class NetezzaSessionManager implements DBAServerSessionManager<NetezzaSession> {

    private final NetezzaDataSourceExt dataSource;

    public NetezzaSessionManager(NetezzaDataSourceExt dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public NetezzaDataSourceExt getDataSource() {
        return dataSource;
    }

    @Override
    public Collection<NetezzaSession> getSessions(Map<String, Object> options) throws DBException {
        // When the option reads as true the text gets a STATUS filter, for example "... FROM
        // _V_SESSION WHERE STATUS = ? ORDER BY ID" with "active" bound; otherwise every row is
        // listed by ID.
        boolean justActive = CommonUtils.toBoolean(options.get("justActive"));
        List<NetezzaSession> sessions = new ArrayList<>();
        try (JDBCSession session = dataSource.openSession(new VoidProgressMonitor(), "Read sessions");
             JDBCPreparedStatement dbStat = session.prepareStatement(
                 "SELECT ID, PID, USERNAME, DBNAME, TYPE, CONNTIME, STATUS, COMMAND, IPADDR FROM _V_SESSION"
                     + (justActive ? " WHERE STATUS = ?" : "") + " ORDER BY ID")) {
            // The placeholder exists only in the filtered text, so binding must follow the same
            // flag or setString would have no parameter to set.
            if (justActive) {
                dbStat.setString(1, "active");
            }
            try (JDBCResultSet dbResult = dbStat.executeQuery()) {
                while (dbResult.next()) {
                    sessions.add(new NetezzaSession(dbResult));
                }
            }
        } catch (SQLException e) {
            throw new DBDatabaseException(e, dataSource);
        }
        return sessions;
    }

    @Override
    public void alterSessions(List<NetezzaSession> sessions, Map<String, Object> options) throws DBException {
        // Example: session 16003 with rollbackTrans true runs "ALTER SESSION 16003 ROLLBACK
        // TRANSACTION", with false "DROP SESSION 16003". Sessions are handled in list order and
        // the first failing statement ends the loop, leaving later sessions untouched.
        boolean rollbackTransaction = CommonUtils.toBoolean(options.get("rollbackTrans"));
        try (JDBCSession session = dataSource.openSession(new VoidProgressMonitor(), "Alter sessions");
             JDBCStatement dbStat = session.createStatement()) {
            for (NetezzaSession netezzaSession : sessions) {
                // Netezza takes the session id as a literal here, not as a parameter.
                dbStat.execute(rollbackTransaction
                    ? "ALTER SESSION " + netezzaSession.getSessionId() + " ROLLBACK TRANSACTION"
                    : "DROP SESSION " + netezzaSession.getSessionId());
            }
        } catch (SQLException e) {
            throw new DBDatabaseException(e, dataSource);
        }
    }
}
