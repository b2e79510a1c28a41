/*
 * Edits table privileges in place; privileges cannot be created or deleted here. A change to a
 * privilege's permission properties becomes at most one GRANT statement and one REVOKE statement
 * for its grantee. Each changed key found in PERMISSIONS_KEYS is sorted by its new boolean value
 * into a grant list or a revoke list, and addPermissionsToSQL joins each list into its statement.
 * Changes are flagged for immediate saving, and no object cache is used.
 */
package com.renritor.db.sybase.edit;

import com.renritor.db.sybase.model.SybaseTable;
import com.renritor.db.sybase.model.SybaseTablePrivilege;
import com.renritor.db.sybase.model.SybaseUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.impl.edit.SQLDatabasePersistAction;
import org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.DBSObjectCache;
import org.jkiss.utils.CommonUtils;

public class SybaseTablePrivilegeManager extends SQLObjectEditor<SybaseTablePrivilege, SybaseTable> {

    /**
     * Property keys that become GRANT/REVOKE permission names. Their order sets the order of names
     * in the generated SQL, and changed properties outside this list produce no SQL.
     */
    private static final String[] PERMISSIONS_KEYS = new String[]{"insert", "select", "delete", "update", "alter", "truncate"};

    @Override
    public boolean canEditObject(SybaseTablePrivilege object) {
        return true;
    }

    @Override
    public boolean canCreateObject(Object container) {
        return false;
    }

    @Override
    public boolean canDeleteObject(SybaseTablePrivilege object) {
        return false;
    }

    @Override
    protected SybaseTablePrivilege createDatabaseObject(DBRProgressMonitor monitor, DBECommandContext context, Object container, Object copyFrom, Map<String, Object> options) {
        // Creation is refused by canCreateObject, so this throws if it is called anyway.
        throw new IllegalStateException("Not implemented");
    }

    @Override
    protected void addObjectCreateActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, ObjectCreateCommand command, Map<String, Object> options) {
        // Nothing here to create.
    }

    @Override
    protected void addObjectModifyActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actionList, ObjectChangeCommand command, Map<String, Object> options) {
        final SybaseTablePrivilege privilege = command.getObject();
        final Map<Object, Object> properties = command.getProperties();

        SybaseUser grantee = privilege.getGrantee(monitor);
        // Nothing is emitted when no property changed or when the grantee id matches no loaded
        // user, because the SQL needs the grantee's name.
        if (CommonUtils.isEmpty(properties) || grantee == null) {
            return;
        }

        List<String> grantList = new ArrayList<>();
        List<String> revokeList = new ArrayList<>();

        for (String key : PERMISSIONS_KEYS) {
            if (properties.containsKey(key)) {
                // A null value falls back to false, so a key present with no value lands in the
                // revoke list.
                boolean granted = CommonUtils.getBoolean(properties.get(key), false);
                if (granted) {
                    grantList.add(key.toUpperCase(Locale.ENGLISH));
                } else {
                    revokeList.add(key.toUpperCase(Locale.ENGLISH));
                }
            }
        }

        // Example: with select and insert set to true and delete set to false, the result is GRANT
        // INSERT, SELECT ON <table DDL name> TO <grantee>, then REVOKE DELETE ON <table DDL name>
        // FROM <grantee>. INSERT comes first because PERMISSIONS_KEYS lists it before select.
        if (!grantList.isEmpty()) {
            StringBuilder sql = new StringBuilder("GRANT ");
            addPermissionsToSQL(grantList, sql);
            sql.append(" ON ").append(privilege.getParentObject().getFullyQualifiedName(DBPEvaluationContext.DDL)).append(" TO ").append(grantee.getName());
            actionList.add(new SQLDatabasePersistAction("Grant permission(s)", sql.toString()));
        }
        if (!revokeList.isEmpty()) {
            StringBuilder sql = new StringBuilder("REVOKE ");
            addPermissionsToSQL(revokeList, sql);
            sql.append(" ON ").append(privilege.getParentObject().getFullyQualifiedName(DBPEvaluationContext.DDL)).append(" FROM ").append(grantee.getName());
            actionList.add(new SQLDatabasePersistAction("Revoke permission(s)", sql.toString()));
        }
    }

    /**
     * Requires a non-empty list, because a single entry is read with get(0); both callers check
     * isEmpty first. Two or more entries are joined with ", ", and a single entry is appended as
     * is.
     */
    private void addPermissionsToSQL(List<String> permissionsList, StringBuilder sql) {
        if (permissionsList.size() > 1) {
            StringJoiner joiner = new StringJoiner(", ");
            permissionsList.forEach(joiner::add);
            sql.append(joiner.toString());
        } else {
            sql.append(permissionsList.get(0));
        }
    }

    @Override
    protected void addObjectDeleteActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, ObjectDeleteCommand command, Map<String, Object> options) {
        // Nothing here to delete.
    }

    @Override
    public long getMakerOptions(DBPDataSource dataSource) {
        return FEATURE_SAVE_IMMEDIATELY;
    }

    @Override
    public DBSObjectCache<? extends DBSObject, SybaseTablePrivilege> getObjectsCache(SybaseTablePrivilege object) {
        // Privileges are held in their SybaseTable's own list rather than in a cache, so no cache
        // is returned.
        return null;
    }
}
