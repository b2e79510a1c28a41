/*
 * Integration tests that connect a SybaseDataSource to an in-memory H2 database built from a SQL
 * script. They check the tables, procedures, sequences, users and table privileges read through
 * the Sybase model, and the scripts produced by the edit managers. Each test connects in open and
 * disconnects in close, and most work on the GROUPO schema kept in a field. Some tests run the
 * generated scripts against the database and then reread the objects to confirm the change took
 * effect.
 */
package com.renritor.db.sybase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import com.renritor.db.sybase.edit.SybaseProcedureManager;
import com.renritor.db.sybase.edit.SybaseSequenceManager;
import com.renritor.db.sybase.edit.SybaseTablePrivilegeManager;
import com.renritor.db.sybase.model.SybaseDataSource;
import com.renritor.db.sybase.model.SybaseProcedure;
import com.renritor.db.sybase.model.SybaseSequence;
import com.renritor.db.sybase.model.SybaseTable;
import com.renritor.db.sybase.model.SybaseTablePrivilege;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.GenericSchema;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SybaseDataSourceProviderTest {

    /**
     * One shared monitor, since no test checks progress reporting.
     */
    private static final DBRProgressMonitor MONITOR = new VoidProgressMonitor();

    private DataSourceDescriptor container;
    private SybaseDataSource dataSource;
    private GenericSchema groupo;

    @BeforeEach
    void open() throws Exception {
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
        // INIT runs the seed script when the in-memory database is opened. The script path is
        // relative, so it resolves against the working directory.
        configuration.setUrl("jdbc:h2:mem:sybase;INIT=RUNSCRIPT FROM '../example/sql/sybase.sql'");
        container = new DataSourceDescriptor("sybase", new SybaseDataSourceProvider(), new DriverDescriptor("org.h2.Driver", null), configuration);
        dataSource = (SybaseDataSource) container.connect(MONITOR);
        // Setup fails here if the script did not create a GROUPO schema.
        groupo = dataSource.getSchemas().stream().filter(schema -> schema.getName().equals("GROUPO")).findFirst().orElseThrow();
    }

    @AfterEach
    void close() {
        container.disconnect();
    }

    private SybaseTable customers() throws DBException {
        // The cast fails if the meta model built any table type other than SybaseTable.
        return (SybaseTable) groupo.getTables(MONITOR).stream().filter(table -> table.getName().equals("CUSTOMERS")).findFirst().orElseThrow();
    }

    @Test
    void opensAndListsTablesProceduresAndSequences() throws Exception {
        // Comparing whole lists also checks the order and class of every table, not just that the
        // names are present.
        assertEquals(List.of("CUSTOMERS SybaseTable", "ORDERS SybaseTable"), groupo.getTables(MONITOR).stream()
            .map(table -> table.getName() + " " + table.getClass().getSimpleName()).toList());
        assertEquals(List.of("SHOW_CUSTOMERS"), groupo.getProcedures(MONITOR).stream().map(p -> p.getName()).toList());
        assertEquals(List.of("ORDER_IDS"), groupo.getSequences(MONITOR).stream().map(s -> s.getName()).toList());
    }

    @Test
    void listsUsersAndLooksOneUp() throws Exception {
        // The expected list is in alphabetical order and includes system users such as SYS and
        // DBA.
        assertEquals(List.of("DBA", "GROUPO", "REPORTING", "SALES_APP", "SYS"),
            dataSource.getUsers(MONITOR).stream().map(user -> user.getName()).toList());
        // A second SybaseDataSource on the same container performs the single-user lookup. It is
        // closed before its result is checked.
        SybaseDataSource fresh = new SybaseDataSource(MONITOR, container);
        var user = fresh.getUser(MONITOR, "SALES_APP");
        fresh.close();
        // Joining the fields into one string makes a single assertion report every mismatching
        // field at once.
        assertEquals("101 2 The sales application false", user.getUserId() + " " + user.getFailedLoginAttempts() + " "
            + user.getDescription() + " " + user.isSystem());
    }

    @Test
    void readsTablePrivilegesWithTheirGrantee() throws Exception {
        // Only the first privilege of CUSTOMERS is checked; the seed script must give the table at
        // least one.
        SybaseTablePrivilege privilege = (SybaseTablePrivilege) customers().getPrivileges(MONITOR).iterator().next();
        // Expects SALES_APP to be granted by DBA, with select, insert and delete set and update
        // and truncate not set.
        assertEquals("CUSTOMERS_101_1 SALES_APP DBA true true true false false", privilege.getName() + " "
            + privilege.getGrantee(MONITOR).getName() + " " + privilege.getGrantor(MONITOR).getName() + " " + privilege.isSelect() + " "
            + privilege.isInsert() + " " + privilege.isDelete() + " " + privilege.isUpdate() + " " + privilege.isTruncate());
    }

    @Test
    void grantsAndRevokesByChangingFlags() throws Exception {
        SybaseTablePrivilegeManager manager = new SybaseTablePrivilegeManager();
        SybaseTable table = customers();
        SybaseTablePrivilege privilege = (SybaseTablePrivilege) table.getPrivileges(MONITOR).iterator().next();
        // Setting update to true must yield a GRANT and setting delete to false a REVOKE. Map.of
        // has no defined iteration order, yet the assertion requires the GRANT first.
        List<DBEPersistAction> actions = manager.modifyObject(MONITOR, privilege, Map.of("update", "true", "delete", "false"));
        assertEquals(List.of("GRANT UPDATE ON \"GROUPO\".\"CUSTOMERS\" TO SALES_APP", "REVOKE DELETE ON \"GROUPO\".\"CUSTOMERS\" FROM SALES_APP"),
            actions.stream().map(DBEPersistAction::getScript).toList());
        try (JDBCSession session = dataSource.openSession(MONITOR, "Save")) {
            for (DBEPersistAction action : actions) {
                // Runs each generated script on its own statement, in list order.
                session.createStatement().execute(action.getScript());
            }
        }
        // Refreshes the table before rereading its privileges, so the check reflects what the
        // scripts changed.
        table.refreshObject(MONITOR);
        SybaseTablePrivilege saved = (SybaseTablePrivilege) table.getPrivileges(MONITOR).iterator().next();
        assertEquals("true false", saved.isUpdate() + " " + saved.isDelete());
    }

    @Test
    void createsAndAltersAProcedureFromItsSource() throws Exception {
        SybaseProcedureManager manager = new SybaseProcedureManager();
        String source = "CREATE PROCEDURE GROUPO.new_procedure() BEGIN SELECT 1; END";
        // Creation must return the given source unchanged, as a single action.
        assertEquals(List.of(source), manager.createObject(MONITOR, groupo, Map.of("source", source)).stream()
            .map(DBEPersistAction::getScript).toList());
        // An empty property map, which means no source, must fail with this exact message.
        assertEquals("Procedure body cannot be empty",
            assertThrows(DBException.class, () -> manager.createObject(MONITOR, groupo, Map.of())).getMessage());
        SybaseProcedure procedure = (SybaseProcedure) groupo.getProcedures(MONITOR).getFirst();
        // Modifying must turn the leading CREATE PROCEDURE into CREATE OR REPLACE PROCEDURE and
        // keep the rest of the source.
        assertEquals(List.of("CREATE OR REPLACE PROCEDURE GROUPO.SHOW_CUSTOMERS() BEGIN END"),
            manager.modifyObject(MONITOR, procedure, Map.of("source", "CREATE PROCEDURE GROUPO.SHOW_CUSTOMERS() BEGIN END")).stream()
                .map(DBEPersistAction::getScript).toList());
    }

    @Test
    void readsSequencePropertiesAndCommentsIt() throws Exception {
        SybaseSequence sequence = (SybaseSequence) groupo.getSequences(MONITOR).getFirst();
        assertEquals("1000 20 1000 true 10 999999 Order numbers", sequence.getStartWith() + " " + sequence.getCache() + " "
            + sequence.getRestartWith() + " " + sequence.isCycle() + " " + sequence.getIncrementBy() + " " + sequence.getMaxValue() + " "
            + sequence.getDescription());
        List<DBEPersistAction> actions = new SybaseSequenceManager().modifyObject(MONITOR, sequence, Map.of("description", "Bob's"));
        // The single quote in the description is doubled inside the SQL literal, and both the
        // schema and sequence names are double-quoted.
        assertEquals("COMMENT ON SEQUENCE \"GROUPO\".\"ORDER_IDS\" IS 'Bob''s'", actions.getFirst().getScript());
        try (JDBCSession session = dataSource.openSession(MONITOR, "Save")) {
            // A_FIRST sorts before ORDER_IDS under the ORDER BY on sequence_name, so ORDER_IDS
            // stays last and getLast below reads the commented sequence.
            session.createStatement().execute("CREATE SEQUENCE GROUPO.A_FIRST");
            session.createStatement().execute(actions.getFirst().getScript());
        }
        // Calls the meta model query directly, so the description is read back from
        // SYS.SYSSEQUENCE joined to SYS.SYSREMARK.
        assertEquals("Bob's", dataSource.getMetaModel().loadSequences(MONITOR, groupo).getLast().getDescription());
    }
}
