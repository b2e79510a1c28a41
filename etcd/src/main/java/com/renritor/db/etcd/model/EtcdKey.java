package com.renritor.db.etcd.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.meta.Association;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * One part of an etcd key's name, split at the key divider: a key, or a folder (a part that only
 * other keys' names begin with), with the keys under it.
 */
public class EtcdKey implements DBSObject {

    private final EtcdDataSource dataSource;
    private final EtcdKey parent;
    private final Map<String, EtcdKey> children = new LinkedHashMap<>();
    private String name;
    private boolean folder;
    private boolean persisted;

    /**
     * Starts persisted, because keys built from a read already exist in etcd.
     */
    public EtcdKey(EtcdDataSource dataSource, EtcdKey parent, String name, boolean folder) {
        this.dataSource = dataSource;
        this.parent = parent;
        this.name = name;
        this.folder = folder;
        this.persisted = true;
    }

    /** The key as etcd holds it: the names from the top, joined by the divider. */
    public String getFullyQualifiedName(DBPEvaluationContext context) {
        // E.g. parent "a", name "b" and divider "/" give "a/b". It is built on every call, so it
        // follows a rename of any part above.
        return parent == null ? name : parent.getFullyQualifiedName(context) + dataSource.getKeyDivider() + name;
    }

    @Association
    public List<EtcdKey> getKeys() {
        return new ArrayList<>(children.values());
    }

    /**
     * Returns the live map, which the data source fills while building the tree.
     */
    Map<String, EtcdKey> getChildMap() {
        return children;
    }

    public boolean isFolder() {
        return folder;
    }

    void setFolder(boolean folder) {
        this.folder = folder;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public DBSObject getParentObject() {
        // Top-level parts hang from the data source.
        return parent != null ? parent : dataSource;
    }

    @Override
    public EtcdDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public boolean isPersisted() {
        return persisted;
    }

    public void setPersisted(boolean persisted) {
        this.persisted = persisted;
    }
}
