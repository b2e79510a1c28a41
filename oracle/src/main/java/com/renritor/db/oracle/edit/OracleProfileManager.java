/*
 * Turns profile create and drop requests from the object editor framework into Oracle SQL.
 * Existing profiles cannot be edited. Creating a profile issues CREATE PROFILE with a single
 * default limit. Dropping is refused for the profile named DEFAULT, both in the delete check and
 * again when the drop action is built. A cascading drop clears the data source's cached users once
 * the statement succeeds, so they are read again afterwards.
 */
package com.renritor.db.oracle.edit;

import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.oracle.model.OracleDataSource;
import org.jkiss.dbeaver.ext.oracle.model.OracleUser;
import org.jkiss.dbeaver.ext.oracle.model.OracleUserProfile;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.impl.edit.SQLDatabasePersistAction;
import org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.DBSObjectCache;
import org.jkiss.utils.CommonUtils;

public class OracleProfileManager extends SQLObjectEditor<OracleUserProfile, OracleDataSource>
{

    public OracleProfileManager()
    {
    }

    @Override
    public boolean canEditObject(OracleUserProfile object)
    {
        // Returning false means existing profiles are never altered through this editor, and only
        // create and delete produce SQL.
        return false;
    }

    @Override
    public boolean canDeleteObject(OracleUserProfile object)
    {
        // The name check comes first and short-circuits, so DEFAULT is refused before the
        // inherited delete rules are consulted.
        return !"DEFAULT".equals(object.getName()) && super.canDeleteObject(object);
    }

    @Override
    protected OracleUserProfile createDatabaseObject(DBRProgressMonitor monitor, DBECommandContext context, Object container, Object copyFrom, Map<String, Object> options) throws DBException
    {
        if (copyFrom != null) {
            // Only a fresh profile may be made, and any copy source is rejected rather than
            // ignored.
            throw new DBException("Cloning or copying of profiles is unsupported");
        }
        // The profile starts with an empty name. The create action quotes whatever name the object
        // holds when the action is built.
        return new OracleUserProfile((OracleDataSource) container, "");
    }

    @Override
    protected void addObjectCreateActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, ObjectCreateCommand command, Map<String, Object> options)
    {
        // SESSIONS_PER_USER DEFAULT gives CREATE PROFILE the LIMIT clause its syntax needs while
        // leaving that limit at the default profile's value.
        actions.add(
            new SQLDatabasePersistAction(
                "Create profile",
                "CREATE PROFILE " + DBUtils.getQuotedIdentifier(command.getObject()) + " LIMIT SESSIONS_PER_USER DEFAULT"));
    }

    @Override
    protected void addObjectDeleteActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, ObjectDeleteCommand command, Map<String, Object> options)
        throws DBException
    {
        final OracleUserProfile profile = command.getObject();
        // This repeats the canDeleteObject check, so a drop command that reaches this point still
        // cannot target DEFAULT.
        if ("DEFAULT".equals(profile.getName())) {
            throw new DBException("The DEFAULT profile cannot be dropped");
        }
        // The deleteCascade option decides both the CASCADE keyword and whether the user cache is
        // cleared after execution.
        final boolean cascade = CommonUtils.getOption(options, "deleteCascade");

        actions.add(
            new SQLDatabasePersistAction("Drop profile", "DROP PROFILE " + DBUtils.getQuotedIdentifier(profile) + (cascade ? " CASCADE" : "")) {
                @Override
                public void afterExecute(DBCSession session, Throwable error) throws DBCException {
                    // The parent handling runs first. The user cache is cleared only when the
                    // statement raised no error and CASCADE was used, so cached users are not left
                    // showing the dropped profile.
                    super.afterExecute(session, error);
                    if (error == null && cascade) {
                        DBSObjectCache<OracleDataSource, OracleUser> userCache = profile.getDataSource().getUserCache();
                        userCache.clearCache();
                    }
                }
            }
        );
    }

    @Override
    public long getMakerOptions(DBPDataSource dataSource)
    {
        return 9L;
    }

    @Override
    public DBSObjectCache<? extends DBSObject, OracleUserProfile> getObjectsCache(OracleUserProfile object)
    {
        // The data source's profile cache is returned as the collection these profile objects
        // belong to.
        return object.getDataSource().getProfileCache();
    }

}
