/*
 * Drives OracleUserManager against the H2 Oracle catalog. It covers creating a user with a
 * password, locking an existing one and changing its password, including a mismatched
 * confirmation. It also checks that deleting a user gives DROP USER with CASCADE.
 */
package com.renritor.db.oracle.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import com.renritor.db.oracle.OracleCatalog;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.oracle.model.OracleDataSource;
import org.jkiss.dbeaver.ext.oracle.model.OracleUser;
import org.jkiss.dbeaver.model.edit.DBECommand;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.junit.jupiter.api.Test;

class OracleUserManagerTest {

    @Test
    void createsLocksChangesPasswordAndDropsUsers() throws Exception {
        OracleDataSource dataSource = OracleCatalog.open();
        try {
            OracleUserManager manager = new OracleUserManager();
            VoidProgressMonitor monitor = new VoidProgressMonitor();
            DBECommand<OracleUser> create = manager.createObjectCommand(monitor, dataSource, Map.of("name", "APP2", "password", "s3cret"));
            // The password is written in double quotes after IDENTIFIED BY.
            assertEquals(List.of("CREATE USER APP2 IDENTIFIED BY \"s3cret\""), OracleCatalog.scripts(create.getPersistActions(monitor, null, Map.of())));
            OracleUser appUser = dataSource.getUserCache().getObject(monitor, dataSource, "APP_USER");
            // The locked option set to true gives ACCOUNT LOCK.
            assertEquals(List.of("ALTER USER APP_USER ACCOUNT LOCK"), OracleCatalog.scripts(manager.modifyObject(monitor, appUser, Map.of("locked", true))));
            List<DBEPersistAction> password = manager.modifyObject(monitor, appUser, Map.of("password", "n3w", "confirmPassword", "n3w"));
            assertEquals(List.of("ALTER USER APP_USER IDENTIFIED BY \"n3w\""), OracleCatalog.scripts(password));
            // When confirmPassword differs from password, modifyObject throws a DBException and no
            // script is produced.
            assertThrows(DBException.class, () -> manager.modifyObject(monitor, appUser, Map.of("password", "n3w", "confirmPassword", "other")));
            // With no options, delete still writes CASCADE.
            assertEquals(List.of("DROP USER APP_USER CASCADE"), OracleCatalog.scripts(manager.deleteObject(monitor, appUser, Map.of())));
        } finally {
            dataSource.close();
        }
    }
}
