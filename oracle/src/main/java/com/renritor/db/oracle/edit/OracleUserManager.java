/*
 * Generates the SQL that creates, drops and alters Oracle database users, which the object editor
 * runs as persist actions. New users must sit directly under an OracleDataSource. If a password is
 * set, it goes into the CREATE statement and is then cleared from the model object. Lock state and
 * password changes are gathered into one ALTER USER statement, and every password is double-quoted
 * by quotePassword. Edits are saved as soon as they are made, and users are tracked in the data
 * source's user cache.
 */
package com.renritor.db.oracle.edit;

import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.oracle.model.OracleDataSource;
import org.jkiss.dbeaver.ext.oracle.model.OracleUser;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.impl.edit.SQLDatabasePersistAction;
import org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.DBSObjectCache;
import org.jkiss.utils.CommonUtils;

public class OracleUserManager extends SQLObjectEditor<OracleUser, OracleDataSource> {

    @Override
    public boolean canCreateObject(Object container) {
        // Users can only be created under a data source, and the base editor's own checks must
        // also pass.
        return container instanceof OracleDataSource && super.canCreateObject(container);
    }

    @Override
    protected OracleUser createDatabaseObject(DBRProgressMonitor monitor, DBECommandContext context, Object container, Object copyFrom, Map<String, Object> options) throws DBException {
        // Copying is refused with a DBException rather than falling back to a blank user, even
        // though the new object is built first.
        OracleUser newUser = new OracleUser((OracleDataSource) container, null);
        if (copyFrom != null) {
            throw new DBException("Cloning or copying of users is unsupported");
        }
        return newUser;
    }

    @Override
    protected void addObjectCreateActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, ObjectCreateCommand command, Map<String, Object> options) {
        OracleUser user = command.getObject();
        String sql = "CREATE USER " + DBUtils.getQuotedIdentifier(user);
        // An empty or null password gives a plain CREATE USER with no IDENTIFIED BY clause.
        if (CommonUtils.isNotEmpty(user.getPassword())) {
            sql += " IDENTIFIED BY " + quotePassword(user.getPassword());
        }
        actions.add(new SQLDatabasePersistAction("Create user", sql));
        // The password is blanked on the model once it has been written into the action's SQL
        // text.
        user.setPassword("");
    }

    @Override
    protected void addObjectDeleteActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, ObjectDeleteCommand command, Map<String, Object> options) {
        // CASCADE makes Oracle also drop every object owned by the user's schema.
        actions.add(new SQLDatabasePersistAction("Drop user", "DROP USER " + DBUtils.getQuotedIdentifier(command.getObject()) + " CASCADE"));
    }

    @Override
    protected void addObjectModifyActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, ObjectChangeCommand command, Map<String, Object> options) throws DBException {
        OracleUser user = command.getObject();
        StringBuilder sql = new StringBuilder();
        // alterBegin is kept so that the check below can tell whether any clause was appended.
        String alterBegin = "ALTER USER " + DBUtils.getQuotedIdentifier(user);
        sql.append(alterBegin);

        if (command.hasProperty("locked")) {
            // The value is unboxed, so a present locked property must be a Boolean.
            if ((Boolean) command.getProperty("locked")) {
                sql.append(" ACCOUNT LOCK");
            } else {
                sql.append(" ACCOUNT UNLOCK");
            }
        }
        // A password change needs a non-empty confirmation equal to it, and either failure throws
        // before any action is added.
        if (command.getProperty("password") != null) {
            String password = (String) command.getProperty("password");
            String confirmPassword = (String) command.getProperty("confirmPassword");
            if (CommonUtils.isEmpty(confirmPassword)) {
                throw new DBException("Confirm password is empty");
            }
            if (!password.equals(confirmPassword)) {
                throw new DBException("Password and confirmation do not match");
            }

            sql.append(" IDENTIFIED BY ").append(quotePassword(password));
        }
        // Only edits to lock state or password produce a statement, so changing other properties
        // alone queues nothing here.
        if (!alterBegin.contentEquals(sql)) {
            actions.add(new SQLDatabasePersistAction("Modify user", sql.toString()));
        }
    }

    /**
     * Wraps the password in double quotes, so abc becomes "abc". A password holding a double quote
     * throws IllegalArgumentException, which is unchecked and so also escapes the create path.
     */
    private static String quotePassword(String password) {
        if (password.indexOf('"') >= 0) {
            throw new IllegalArgumentException("Password cannot contain double quotes");
        }
        return "\"" + password + "\"";
    }

    @Override
    public long getMakerOptions(DBPDataSource dataSource) {
        // Changes are written to the database as soon as they are made rather than held for an
        // explicit save.
        return FEATURE_SAVE_IMMEDIATELY;
    }

    @Override
    public DBSObjectCache<? extends DBSObject, OracleUser> getObjectsCache(OracleUser object) {
        return object.getDataSource().getUserCache();
    }
}
