package com.renritor.db.etcd.model;

/**
 * A key with its value held here: a new key, until it is written to etcd.
 */
public class EtcdKeyWithValue extends EtcdKey {

    /**
     * Null until setValue is called.
     */
    private String value;

    public EtcdKeyWithValue(EtcdDataSource dataSource, EtcdKey parent, String name) {
        // Never a folder, and unpersisted until it is written.
        super(dataSource, parent, name, false);
        setPersisted(false);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
