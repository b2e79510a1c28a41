/*
 * Checks that a user's role and privilege grants load from the catalog, and that a grant command
 * turns the difference between two grant lists into GRANT, REVOKE and ALTER USER DEFAULT ROLE
 * statements. It also checks that a later command merges into an earlier one once that one's
 * actions ran. The test opens the data source from OracleCatalog, reads APP_USER, loads its grants
 * and edits copies of them with change. It then builds commands from each pair of lists and
 * compares the scripts they produce.
 */
package com.renritor.db.oracle.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.renritor.db.oracle.OracleCatalog;
import com.renritor.db.oracle.model.OracleGranteeGrants.Grant;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import org.jkiss.dbeaver.ext.oracle.model.OracleDataSource;
import org.jkiss.dbeaver.ext.oracle.model.OracleUser;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.impl.edit.SQLDatabasePersistAction;
import org.junit.jupiter.api.Test;

class OracleGranteeGrantsTest {

    /**
     * Returns a new list of the same length and order in which only grants whose name equals name
     * are replaced by change's result. A name that matches nothing gives an equal list.
     */
    private static List<Grant> change(List<Grant> grants, String name, UnaryOperator<Grant> change) {
        return grants.stream().map(grant -> grant.name().equals(name) ? change.apply(grant) : grant).toList();
    }

    @Test
    void loadsGrantsAndGrantsAndRevokesThem() throws Exception {
        OracleDataSource dataSource = OracleCatalog.open();
        try {
            OracleUser user = dataSource.getUserCache().getObject(OracleCatalog.MONITOR, dataSource, "APP_USER");
            List<Grant> before = OracleGranteeGrants.load(OracleCatalog.MONITOR, user);
            assertEquals(List.of(
                new Grant("CONNECT", true, true, false, true, true),
                new Grant("REPORTING", true, false, false, false, true),
                new Grant("RESOURCE", true, false, false, false, true),
                new Grant("SEC_APP", true, false, false, false, false),
                new Grant("ALTER SYSTEM", false, false, false, false, false),
                new Grant("CREATE ANY TABLE", false, false, false, false, false),
                new Grant("CREATE SESSION", false, true, false, false, false),
                new Grant("CREATE TABLE", false, false, false, false, false)), before);

            // Two edits to the loaded list: REPORTING gets all five flags set, and CREATE SESSION
            // gets all five cleared.
            List<Grant> after = change(change(before, "REPORTING", grant -> new Grant("REPORTING", true, true, true, true, true)),
                "CREATE SESSION", grant -> new Grant("CREATE SESSION", false, false, false, false, false));
            OracleGranteeGrantCommand command = new OracleGranteeGrantCommand(user, before, after);
            // The expected script has one statement per changed grant: a GRANT with the admin
            // option for REPORTING, then a REVOKE for CREATE SESSION. It ends with the
            // default-role statement naming CONNECT and REPORTING.
            DBEPersistAction[] actions = command.getPersistActions(OracleCatalog.MONITOR, null, Map.of());
            assertEquals(List.of("GRANT REPORTING TO APP_USER WITH ADMIN OPTION", "REVOKE CREATE SESSION FROM APP_USER",
                "ALTER USER APP_USER DEFAULT ROLE CONNECT, REPORTING"), OracleCatalog.scripts(actions));

            // Once they ran, taking the admin option away revokes and grants again.
            for (DBEPersistAction action : actions) {
                ((SQLDatabasePersistAction) action).afterExecute(null, null);
            }
            // withoutAdmin differs from after only in REPORTING's third flag, which goes from true
            // to false.
            List<Grant> withoutAdmin = change(after, "REPORTING", grant -> new Grant("REPORTING", true, true, false, true, true));
            OracleGranteeGrantCommand next = new OracleGranteeGrantCommand(user, after, withoutAdmin);
            // Merging next into the earlier command returns that earlier command. Its actions are
            // then rebuilt from the merged state, so the admin option is dropped by revoking
            // REPORTING and granting it again without the option.
            assertEquals(command, next.merge(command, new HashMap<>()));
            assertEquals(List.of("REVOKE REPORTING FROM APP_USER", "GRANT REPORTING TO APP_USER", "ALTER USER APP_USER DEFAULT ROLE CONNECT, REPORTING"),
                OracleCatalog.scripts(command.getPersistActions(OracleCatalog.MONITOR, null, Map.of())));
            // A command whose before and after lists are equal merges to null, meaning there is
            // nothing to run.
            assertNull(new OracleGranteeGrantCommand(user, before, before).merge(null, new HashMap<>()));
        } finally {
            // Closed in finally, so a failed assertion still releases the data source.
            dataSource.close();
        }
    }
}
