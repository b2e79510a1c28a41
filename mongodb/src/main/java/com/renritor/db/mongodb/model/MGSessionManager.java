/*
 * Lists and kills server operations by sending admin commands. getSessions sends currentOp and
 * wraps each inprog entry in an MGSession. alterSessions sends one killOp per chosen session,
 * using that session's opid. Both go through runAdminCommand, so they share the default execution
 * context's session choice and its conversion of driver errors into DBException.
 */
package com.renritor.db.mongodb.model;

import com.mongodb.MongoException;
import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.admin.sessions.DBAServerSessionManager;
import org.jkiss.utils.CommonUtils;

/**
 * The server's operations (currentOp; option "showAll" lists idle ones too), killed with killOp
 * (option "kill").
 */
public class MGSessionManager implements DBAServerSessionManager<MGSession> {

    private final MGDataSource dataSource;

    public MGSessionManager(MGDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public MGDataSource getDataSource() {
        return dataSource;
    }

    private Document runAdminCommand(Document command) throws DBException {
        // Both currentOp and killOp are sent to the admin database here, whatever database the
        // user is browsing.
        MongoDatabase admin = dataSource.getClient().getDatabase("admin");
        try {
            return dataSource.getDefaultContext().runCommand(admin, command);
        } catch (MongoException e) {
            throw MGDataSource.toDBException(e);
        }
    }

    @Override
    public Collection<MGSession> getSessions(Map<String, Object> options) throws DBException {
        // CommonUtils.toBoolean turns the raw option into the $all flag, so an options map without
        // showAll sends $all false.
        Document result = runAdminCommand(new Document("currentOp", 1).append("$all", CommonUtils.toBoolean(options.get("showAll"))));
        List<MGSession> sessions = new ArrayList<>();
        // getList with Document.class expects every inprog entry to be a document; the server's
        // order of entries is kept.
        for (Document operation : result.getList("inprog", Document.class)) {
            sessions.add(new MGSession(operation));
        }
        return sessions;
    }

    @Override
    public void alterSessions(List<MGSession> sessions, Map<String, Object> options) throws DBException {
        // Without the kill option the call does nothing. With it, sessions are killed one command
        // at a time in list order, and the first failing killOp ends the loop with a DBException,
        // so later sessions are left running.
        if (CommonUtils.toBoolean(options.get("kill"))) {
            for (MGSession session : sessions) {
                runAdminCommand(new Document("killOp", 1).append("op", session.getSessionId()));
            }
        }
    }
}
