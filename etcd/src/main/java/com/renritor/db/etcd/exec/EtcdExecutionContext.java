/*
 * Ties the data source to its jetcd client. Every openSession call returns a new EtcdSession over
 * this context, so all sessions share that one client. The monitor passes to the session, and the
 * title is not kept.
 */
package com.renritor.db.etcd.exec;

import com.renritor.db.etcd.model.EtcdDataSource;

import io.etcd.jetcd.Client;

import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * The data source's one jetcd client; sessions are opened on it.
 */
public class EtcdExecutionContext implements DBCExecutionContext {

    private final EtcdDataSource dataSource;
    private final Client client;

    public EtcdExecutionContext(EtcdDataSource dataSource, Client client) {
        this.dataSource = dataSource;
        this.client = client;
    }

    @Override
    public EtcdDataSource getDataSource() {
        return dataSource;
    }

    public Client getClient() {
        return client;
    }

    @Override
    public EtcdSession openSession(DBRProgressMonitor monitor, String title) {
        return new EtcdSession(this, monitor);
    }
}
