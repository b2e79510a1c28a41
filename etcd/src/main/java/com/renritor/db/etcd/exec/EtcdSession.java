package com.renritor.db.etcd.exec;

import com.renritor.db.etcd.model.EtcdDataSource;

import io.etcd.jetcd.KV;

import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.exec.DBCStatementType;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * A piece of work on an etcd connection: gives the key-value client of the connection's jetcd
 * client, which stays open when the session closes.
 */
public class EtcdSession implements DBCSession {

    private final EtcdExecutionContext executionContext;
    private final DBRProgressMonitor monitor;

    /**
     * The monitor is only held and handed back.
     */
    public EtcdSession(EtcdExecutionContext executionContext, DBRProgressMonitor monitor) {
        this.executionContext = executionContext;
        this.monitor = monitor;
    }

    @Override
    public EtcdExecutionContext getExecutionContext() {
        return executionContext;
    }

    @Override
    public EtcdDataSource getDataSource() {
        return executionContext.getDataSource();
    }

    @Override
    public DBRProgressMonitor getProgressMonitor() {
        return monitor;
    }

    /** etcd takes no statements: its keys are read and written through the key-value client. */
    @Override
    public DBCStatement prepareStatement(DBCStatementType type, String query, boolean scrollable, boolean updatable,
                                         boolean returnGeneratedKeys) throws DBCException {
        throw new DBCException("etcd runs no statements");
    }

    /**
     * Each call asks the shared client for its key-value client, and nothing here closes it.
     */
    public KV getKvClient() {
        return executionContext.getClient().getKVClient();
    }

    /**
     * Nothing to release here: the jetcd client belongs to the data source and is closed with it.
     */
    @Override
    public void close() {
    }
}
