/*
 * Editor for EDB packages that only supports commenting and dropping, because creation is switched
 * off and the create hooks produce nothing. When a command carries a description change, it emits
 * a COMMENT ON PACKAGE statement. A delete emits DROP PACKAGE with the package's qualified name.
 * Changes are saved immediately, and the cache kept in step is the package cache of the package's
 * own schema.
 */
package com.renritor.db.edb.edit;

import com.renritor.db.edb.model.EDBPackage;
import com.renritor.db.edb.model.EDBSchema;

import java.util.List;
import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.impl.edit.SQLDatabasePersistAction;
import org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLUtils;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.DBSObjectCache;
import org.jkiss.utils.CommonUtils;

public class EDBPackageManager extends SQLObjectEditor<EDBPackage, EDBSchema> {

    /**
     * Reports that no container accepts new packages, which matches the null from
     * createDatabaseObject and the empty create actions below.
     */
    public boolean canCreateObject(Object container) {
        return false;
    }

    @Override
    public boolean canDeleteObject(EDBPackage object) {
        return true;
    }

    // Packages cannot be created from here
    @Nullable
    @Override
    protected EDBPackage createDatabaseObject(
            @NotNull DBRProgressMonitor monitor,
            @NotNull DBECommandContext context,
            @Nullable Object container,
            @Nullable Object copyFrom,
            @NotNull Map<String, Object> options
    ) throws DBException {
        return null;
    }

    @Override
    protected void addObjectCreateActions(
            @NotNull DBRProgressMonitor monitor,
            @NotNull DBCExecutionContext executionContext,
            @NotNull List<DBEPersistAction> actions,
            @NotNull ObjectCreateCommand command,
            @NotNull Map<String, Object> options
    ) throws DBException {
    }

    @Override
    protected void addObjectExtraActions(
            @NotNull DBRProgressMonitor monitor,
            @NotNull DBCExecutionContext executionContext,
            @NotNull List<DBEPersistAction> actions,
            @NotNull NestedObjectCommand<EDBPackage, PropertyHandler> command,
            @NotNull Map<String, Object> options
    ) throws DBException {
        // Only a command whose description property was touched gets a statement. A null
        // description becomes an empty string through notEmpty, so the statement sets an empty
        // quoted literal rather than SQL null.
        if (command.hasProperty("description")) {
            actions.add(new SQLDatabasePersistAction(
                    "Comment package",
                    "COMMENT ON PACKAGE " + command.getObject().getFullyQualifiedName(DBPEvaluationContext.DDL) + " IS " +
                            SQLUtils.quoteString(command.getObject(), CommonUtils.notEmpty(command.getObject().getDescription()))));
        }
    }

    @Override
    protected void addObjectDeleteActions(
            @NotNull DBRProgressMonitor monitor,
            @NotNull DBCExecutionContext executionContext,
            @NotNull List<DBEPersistAction> actions,
            @NotNull ObjectDeleteCommand command,
            @NotNull Map<String, Object> options
    ) throws DBException {
        // The name comes from the package's getFullyQualifiedName, which joins the schema and
        // package names through the data source.
        actions.add(new SQLDatabasePersistAction(
                "Drop package",
                "DROP PACKAGE " + command.getObject().getFullyQualifiedName(DBPEvaluationContext.DDL)));
    }

    @Override
    public long getMakerOptions(DBPDataSource dataSource) {
        // Asks for each change to be saved as soon as it is made rather than held for a later
        // save.
        return FEATURE_SAVE_IMMEDIATELY;
    }

    @Nullable
    @Override
    public DBSObjectCache<? extends DBSObject, EDBPackage> getObjectsCache(EDBPackage object) {
        // Edits and drops are applied to the cache owned by the package's schema, which is the
        // same cache that EDBSchema.getPackages reads from.
        return object.getSchema().getPackageCache();
    }

}
