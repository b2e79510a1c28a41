/*
 * Drives OracleProfileManager against the H2 Oracle catalog. It checks the CREATE PROFILE script,
 * and DROP PROFILE with and without CASCADE depending on the deleteCascade option. It also checks
 * that the cascade drop's action re-reads the user cache when executed, that DEFAULT cannot be
 * deleted, and that renaming is refused.
 */
package com.renritor.db.oracle.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.renritor.db.oracle.OracleCatalog;

import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.oracle.model.OracleDataSource;
import org.jkiss.dbeaver.ext.oracle.model.OracleUser;
import org.jkiss.dbeaver.ext.oracle.model.OracleUserProfile;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.impl.edit.SQLDatabasePersistAction;
import org.junit.jupiter.api.Test;

class OracleProfileManagerTest {

    @Test
    void createsAndDropsProfilesButNotDefault() throws Exception {
        OracleDataSource dataSource = OracleCatalog.open();
        try {
            OracleProfileManager manager = new OracleProfileManager();
            // Given only a name, the manager writes the single limit SESSIONS_PER_USER DEFAULT.
            assertEquals(List.of("CREATE PROFILE APP2 LIMIT SESSIONS_PER_USER DEFAULT"), OracleCatalog.scripts(
                manager.createObject(OracleCatalog.MONITOR, dataSource, Map.of("name", "APP2"))));

            OracleUserProfile profile = dataSource.getProfileCache().getObject(OracleCatalog.MONITOR, dataSource, "APP_PROFILE");
            assertEquals(List.of("DROP PROFILE APP_PROFILE"), OracleCatalog.scripts(manager.deleteObject(OracleCatalog.MONITOR, profile, Map.of())));
            // The deleteCascade option set to true is what adds CASCADE.
            List<DBEPersistAction> cascade = manager.deleteObject(OracleCatalog.MONITOR, profile, Map.of("deleteCascade", true));
            assertEquals(List.of("DROP PROFILE APP_PROFILE CASCADE"), OracleCatalog.scripts(cascade));
            // After the drop, the users (moved to DEFAULT) are read again.
            dataSource.getUserCache().getAllObjects(OracleCatalog.MONITOR, dataSource);
            // The extra user entry marks the cache. After afterExecute the count is 3, which holds
            // only if the cache was read again from the catalog and the added entry dropped.
            dataSource.getUserCache().cacheObject(new OracleUser(dataSource, null));
            ((SQLDatabasePersistAction) cascade.getFirst()).afterExecute(null, null);
            assertEquals(3, dataSource.getUserCache().getAllObjects(OracleCatalog.MONITOR, dataSource).size());

            OracleUserProfile defaultProfile = dataSource.getProfileCache().getObject(OracleCatalog.MONITOR, dataSource, "DEFAULT");
            assertFalse(manager.canDeleteObject(defaultProfile));
            // Changing the name of an existing profile raises a DBException instead of producing a
            // script.
            assertThrows(DBException.class, () -> manager.modifyObject(OracleCatalog.MONITOR, profile, Map.of("name", "OTHER")));
        } finally {
            dataSource.close();
        }
    }
}
