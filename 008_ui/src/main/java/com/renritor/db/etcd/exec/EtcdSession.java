package com.renritor.db.etcd.exec;

import io.etcd.jetcd.KV;

import org.jkiss.dbeaver.model.exec.DBCSession;

/**
 * A piece of work on an etcd connection: gives the key-value client of the connection's jetcd
 * client, which stays open when the session closes.
 */
public class EtcdSession implements DBCSession {

    private final EtcdExecutionContext executionContext;

    public EtcdSession(EtcdExecutionContext executionContext) {
        this.executionContext = executionContext;
    }

    @Override
    public EtcdExecutionContext getExecutionContext() {
        return executionContext;
    }

    public KV getKvClient() {
        return executionContext.getClient().getKVClient();
    }

    @Override
    public void close() {
    }
}
