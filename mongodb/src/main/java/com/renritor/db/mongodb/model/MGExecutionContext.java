/*
 * Sends the data source's driver calls either without a session or through a single client session
 * shared by all calls. When built with causal consistency on, the first call starts a causally
 * consistent session and every later call reuses it. When it is off, each call goes to the driver
 * overload that takes no session. The session is started lazily under the object's lock and
 * released by close, which does not clear the field, so close must come after the last command.
 */
package com.renritor.db.mongodb.model;

import com.mongodb.ClientSessionOptions;
import com.mongodb.client.ClientSession;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.MongoIterable;

import org.bson.Document;

import org.jkiss.dbeaver.model.exec.DBCExecutionContext;

/**
 * Where the data source's commands run: in one causally consistent client session when the
 * advanced settings ask for it, else without a session.
 */
public class MGExecutionContext implements DBCExecutionContext {

    private final MGDataSource dataSource;
    private final boolean causallyConsistent;
    private ClientSession session;

    MGExecutionContext(MGDataSource dataSource, boolean causallyConsistent) {
        this.dataSource = dataSource;
        this.causallyConsistent = causallyConsistent;
    }

    @Override
    public MGDataSource getDataSource() {
        return dataSource;
    }

    /**
     * Synchronized so two threads making a first call together cannot each start a session.
     * Returns null whenever causal consistency is off, and the callers test for that null to pick
     * the overload without a session.
     */
    private synchronized ClientSession getSession() {
        if (session == null && causallyConsistent) {
            session = dataSource.getClient().startSession(ClientSessionOptions.builder().causallyConsistent(true).build());
        }
        return session;
    }

    public Document runCommand(MongoDatabase database, Document command) {
        ClientSession clientSession = getSession();
        // The ternary keeps both overloads on one path: with a session the command joins that
        // session's causal chain, and without one it runs on its own.
        return clientSession == null ? database.runCommand(command) : database.runCommand(clientSession, command);
    }

    public MongoIterable<String> listCollectionNames(MongoDatabase database) {
        ClientSession clientSession = getSession();
        return clientSession == null ? database.listCollectionNames() : database.listCollectionNames(clientSession);
    }

    public void createCollection(MongoDatabase database, String name) {
        ClientSession clientSession = getSession();
        if (clientSession == null) {
            database.createCollection(name);
        } else {
            database.createCollection(clientSession, name);
        }
    }

    /**
     * Closes only a session that was actually started; with causal consistency off there is
     * nothing to release.
     */
    synchronized void close() {
        if (session != null) {
            session.close();
        }
    }
}
