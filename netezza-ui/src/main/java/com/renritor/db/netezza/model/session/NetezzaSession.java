/*
 * Reads one row of _V_SESSION into final fields when built and exposes them as ordered, viewable
 * properties for a session list, with COMMAND given as the active query. NetezzaSessionManager
 * creates these from a query that selects the same columns.
 */
package com.renritor.db.netezza.model.session;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.jkiss.dbeaver.model.admin.sessions.DBAServerSession;
import org.jkiss.dbeaver.model.meta.Property;

/**
 * One session of a Netezza server, a row of the system view _V_SESSION.
 */
public class NetezzaSession implements DBAServerSession {

    private final long id;
    private final long pid;
    private final String userName;
    private final String databaseName;
    private final String type;
    private final Timestamp connectTime;
    private final String status;
    private final String command;
    private final String clientAddress;

    /**
     * Package-private, so only code in this package builds sessions. The result set must sit on a
     * row and carry every column read here by name, or the getters throw SQLException.
     */
    NetezzaSession(ResultSet dbResult) throws SQLException {
        // getLong gives 0 for an SQL NULL ID or PID, while the strings and the timestamp stay
        // null.
        this.id = dbResult.getLong("ID");
        this.pid = dbResult.getLong("PID");
        this.userName = dbResult.getString("USERNAME");
        this.databaseName = dbResult.getString("DBNAME");
        this.type = dbResult.getString("TYPE");
        this.connectTime = dbResult.getTimestamp("CONNTIME");
        this.status = dbResult.getString("STATUS");
        this.command = dbResult.getString("COMMAND");
        this.clientAddress = dbResult.getString("IPADDR");
    }

    @Override
    @Property(viewable = true, order = 1)
    public Long getSessionId() {
        return id;
    }

    @Property(viewable = true, order = 2)
    public long getPid() {
        return pid;
    }

    @Property(viewable = true, order = 3)
    public String getUserName() {
        return userName;
    }

    @Property(viewable = true, order = 4)
    public String getDatabaseName() {
        return databaseName;
    }

    @Property(viewable = true, order = 5)
    public String getType() {
        return type;
    }

    @Property(viewable = true, order = 6)
    public Timestamp getConnectTime() {
        return connectTime;
    }

    @Property(viewable = true, order = 7)
    public String getStatus() {
        return status;
    }

    @Property(viewable = true, order = 8)
    public String getClientAddress() {
        return clientAddress;
    }

    @Override
    @Property(viewable = true, order = 9)
    public String getActiveQuery() {
        return command;
    }

    /** As the session list shows it: user@database (status) and the running statement. */
    @Override
    public String toString() {
        // Example: user ADMIN, database SYSTEM, status active and no command give "ADMIN@SYSTEM
        // (active)"; with command "SELECT 1" it ends in " SELECT 1".
        return userName + "@" + databaseName + " (" + status + ")" + (command == null ? "" : " " + command);
    }
}
