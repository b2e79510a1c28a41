/*
 * Records a change to the roles and system privileges held by an Oracle user or role, and turns it
 * into REVOKE, GRANT and ALTER USER DEFAULT ROLE statements. The before and after lists are
 * compared position by position, so they must list the same grants in the same order. Each
 * statement updates persistedGrants only after it runs without error. After a partial failure, the
 * next call to getPersistActions therefore emits just the remaining steps. Consecutive commands on
 * the same grantee merge into the first one, which then aims at the newest list.
 */
package com.renritor.db.oracle.model;

import com.renritor.db.oracle.model.OracleGranteeGrants.Grant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.ext.oracle.model.OracleGrantee;
import org.jkiss.dbeaver.ext.oracle.model.OracleUser;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.edit.DBECommand;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.impl.edit.DBECommandAbstract;
import org.jkiss.dbeaver.model.impl.edit.SQLDatabasePersistAction;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;

public class OracleGranteeGrantCommand extends DBECommandAbstract<OracleGrantee> {

    private static final Log log = Log.getLog(OracleGranteeGrantCommand.class);

    /**
     * Immutable snapshots of the grants as loaded and as edited in this command.
     */
    private final List<Grant> before;
    private final List<Grant> after;
    /**
     * Target list for the persist actions. On the head of a merge chain, this is the after list of
     * the latest merged command.
     */
    private List<Grant> mergedAfter;
    /**
     * Head of the merge chain, which is this command unless an earlier command on the same grantee
     * absorbed it.
     */
    private OracleGranteeGrantCommand mergedCommand;

    /**
     * What the server is believed to hold. It starts at before and is replaced by a fresh
     * immutable list after each successful statement.
     */
    private List<Grant> persistedGrants;
    /**
     * Set when a successful GRANT of a default-allowed role to a user still needs a DEFAULT ROLE
     * statement, and cleared once that statement succeeds.
     */
    private boolean defaultsPending;

    public OracleGranteeGrantCommand(OracleGrantee grantee, List<Grant> before, List<Grant> after) {
        super(grantee, "Change grants");

        this.before = List.copyOf(before);
        this.after = List.copyOf(after);
        this.persistedGrants = this.before;
        this.mergedAfter = this.after;
        this.mergedCommand = this;
    }

    public List<Grant> getBefore() {
        return before;
    }

    public List<Grant> getAfter() {
        return after;
    }

    @Override
    public DBEPersistAction[] getPersistActions(
        DBRProgressMonitor monitor,
        DBCExecutionContext executionContext,
        Map<String, Object> options) {

        List<DBEPersistAction> actions = new ArrayList<>();
        String granteeName = DBUtils.getQuotedIdentifier(getObject());
        // A default-role update left pending by an earlier partial run forces the ALTER USER step,
        // even if no flag differs now.
        boolean updateDefaultRoles = defaultsPending;

        for (int index = 0; index < mergedAfter.size(); index++) {
            Grant oldGrant = persistedGrants.get(index);
            Grant newGrant = mergedAfter.get(index);
            if (oldGrant.equals(newGrant)) {
                continue;
            }
            // Role names are quoted as identifiers, while privilege names are used exactly as
            // given.
            String name = newGrant.role()
                ? DBUtils.getQuotedIdentifier(getObject().getDataSource(), newGrant.name())
                : newGrant.name();
            // Removing the admin option is done by a revoke followed by a fresh grant: old granted
            // with admin and new granted without gives revoke and grant both true. Adding the
            // admin option to a held grant gives only GRANT WITH ADMIN OPTION. A difference in the
            // default flag alone gives neither.
            boolean revoke = oldGrant.granted() && (!newGrant.granted()
                || oldGrant.adminOption() && !newGrant.adminOption());
            boolean grant = newGrant.granted() && (!oldGrant.granted()
                || oldGrant.adminOption() != newGrant.adminOption());
            int grantIndex = index;
            if (revoke) {
                actions.add(persistAction(
                    "Revoke",
                    "REVOKE " + name + " FROM " + granteeName,
                    () -> setPersistedGrant(grantIndex, new Grant(
                        newGrant.name(),
                        newGrant.role(),
                        false,
                        false,
                        false,
                        newGrant.defaultRoleAllowed()))));
            }
            // True for a default-allowed role that is newly granted, or revoked and regranted, in
            // this run. For users, the grant callback then sets defaultsPending so the default
            // list gets rewritten.
            boolean grantChangesDefaults = newGrant.role()
                && newGrant.defaultRoleAllowed()
                && (!oldGrant.granted() || revoke);
            if (grant) {
                actions.add(persistAction(
                    "Grant",
                    "GRANT " + name + " TO " + granteeName + (newGrant.adminOption() ? " WITH ADMIN OPTION" : ""),
                    () -> {
                        // The persisted defaultRole is kept, and after a revoke in this same run
                        // it is false.
                        setPersistedGrant(grantIndex, new Grant(
                            newGrant.name(),
                            newGrant.role(),
                            true,
                            newGrant.adminOption(),
                            persistedGrants.get(grantIndex).defaultRole(),
                            newGrant.defaultRoleAllowed()));
                        defaultsPending |= grantChangesDefaults && getObject() instanceof OracleUser;
                    }));
            }
            // Triggers the ALTER USER step when a held, default-allowed role changes its default
            // flag or is freshly granted.
            updateDefaultRoles |= newGrant.role()
                && newGrant.granted()
                && newGrant.defaultRoleAllowed()
                && (oldGrant.defaultRole() != newGrant.defaultRole() || grant && grantChangesDefaults);
        }

        if (updateDefaultRoles && getObject() instanceof OracleUser) {
            StringJoiner roles = new StringJoiner(", ");
            // The whole target default list is written, not just the changes. With no qualifying
            // role, the statement becomes DEFAULT ROLE NONE.
            for (Grant grant : mergedAfter) {
                if (grant.role() && grant.granted() && grant.defaultRole() && grant.defaultRoleAllowed()) {
                    roles.add(DBUtils.getQuotedIdentifier(getObject().getDataSource(), grant.name()));
                }
            }
            // Captured now because a later merge can replace mergedAfter before this action runs.
            List<Grant> targetGrants = mergedAfter;
            actions.add(persistAction(
                "Set default roles",
                "ALTER USER " + granteeName + " DEFAULT ROLE " + (roles.length() == 0 ? "NONE" : roles),
                () -> {
                    // Only the default flags are taken from the target, index by index, and only
                    // where the role allows defaults. Grant and admin state stay as persisted.
                    List<Grant> updated = new ArrayList<>(persistedGrants.size());
                    for (int index = 0; index < persistedGrants.size(); index++) {
                        Grant grant = persistedGrants.get(index);
                        updated.add(new Grant(
                            grant.name(),
                            grant.role(),
                            grant.granted(),
                            grant.adminOption(),
                            targetGrants.get(index).defaultRole() && grant.defaultRoleAllowed(),
                            grant.defaultRoleAllowed()));
                    }
                    persistedGrants = List.copyOf(updated);
                    defaultsPending = false;
                }));
        }
        return actions.toArray(DBEPersistAction[]::new);
    }

    @Override
    public DBECommand<?> merge(DBECommand<?> prevCommand, Map<Object, Object> userParams) {
        // Resets the chain first, so a command merged again does not keep a stale head or target.
        mergedCommand = this;
        mergedAfter = after;
        // An earlier grant command on the same grantee object absorbs this one. Its head now aims
        // at this command's after list while keeping its own persisted state.
        if (prevCommand instanceof OracleGranteeGrantCommand previous && previous.getObject() == getObject()) {
            mergedCommand = previous.mergedCommand;
            mergedCommand.mergedAfter = after;
            // Null means nothing is left to do: the server already matches the target and no
            // default update is pending. For example, granting a role and then ungranting it
            // cancels out.
            return mergedCommand.persistedGrants.equals(after) && !mergedCommand.defaultsPending ? null : mergedCommand;
        }
        return persistedGrants.equals(after) && !defaultsPending ? null : this;
    }

    private DBEPersistAction persistAction(String title, String script, Runnable updateState) {
        return new SQLDatabasePersistAction(title, script) {
            @Override
            public void afterExecute(DBCSession session, Throwable error) throws DBCException {
                super.afterExecute(session, error);
                // State advances only on success, so a failed statement stays pending for a retry.
                if (error == null) {
                    updateState.run();
                }
            }
        };
    }

    /**
     * Copy-on-write keeps persistedGrants immutable, so a list already read by getPersistActions
     * or merge is never changed in place.
     */
    private void setPersistedGrant(int index, Grant grant) {
        List<Grant> updated = new ArrayList<>(persistedGrants);
        updated.set(index, grant);
        persistedGrants = List.copyOf(updated);
    }

    @Override
    public void updateModel() {
        try {
            // A refresh failure is only logged, so it does not change the command's outcome.
            getObject().refreshObject(new VoidProgressMonitor());
        } catch (DBException e) {
            log.error("Error refreshing Oracle grants", e);
        }
    }
}
