/*
 * Holds a name and its source text under a parent object for display, with the data source taken
 * from the parent. setObjectDefinitionText replaces the source, and getObjectDefinitionText
 * returns it whatever monitor and options are passed.
 */
package com.renritor.db.netezza.model;

import java.util.Map;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPScriptObject;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * A Netezza object shown by its source text.
 */
public class NetezzaSourceObject implements DBSObject, DBPScriptObject {

    private final DBSObject parent;
    private final String name;
    /**
     * Not final, unlike the name and parent, because setObjectDefinitionText replaces it.
     */
    private String source;

    public NetezzaSourceObject(DBSObject parent, String name, String source) {
        this.parent = parent;
        this.name = name;
        this.source = source;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getObjectDefinitionText(DBRProgressMonitor monitor, Map<String, Object> options) {
        return source;
    }

    public void setObjectDefinitionText(String source) {
        this.source = source;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public DBSObject getParentObject() {
        return parent;
    }

    @Override
    public DBPDataSource getDataSource() {
        // Asks the parent on each call, so the parent must not be null.
        return parent.getDataSource();
    }

    @Override
    public boolean isPersisted() {
        return true;
    }
}
