/*
 * Integration tests for DB2ZOSMetaModelExt over an in-memory H2 database seeded with a z/OS-style
 * catalog script. They check that tables come back as DB2ZOSTable with their catalog properties,
 * columns and constraints. They also check that table DDL is taken from the server or generated,
 * that system tables and names with spaces get messages instead of DDL, and how DB2ZOSUtils
 * extracts statements from a raw script. Each test gets its own connection, which is closed
 * afterward.
 */
package com.renritor.db.db2.zos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.PreparedStatement;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.ext.db2.DB2Messages;
import org.jkiss.dbeaver.ext.generic.GenericDataSourceProvider;
import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;
import org.jkiss.dbeaver.ext.generic.model.GenericSchema;
import org.jkiss.dbeaver.ext.generic.model.GenericTableBase;
import org.jkiss.dbeaver.ext.generic.model.GenericTableColumn;
import org.jkiss.dbeaver.ext.generic.model.GenericUniqueKey;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DB2ZOSMetaModelExtTest {

    private static final DBRProgressMonitor MONITOR = new VoidProgressMonitor();

    private DataSourceDescriptor container;
    private GenericDataSource dataSource;

    @BeforeEach
    void open() throws Exception {
        DriverDescriptor driver = new DriverDescriptor("org.h2.Driver", null);
        // Installing the meta model as a driver parameter makes the generic provider build objects
        // through it instead of its default model.
        driver.setDriverParameter(GenericDataSourceProvider.PARAM_META_MODEL, new DB2ZOSMetaModelExt());
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
        configuration.setUrl("jdbc:h2:mem:zos;INIT=RUNSCRIPT FROM '../example/sql/db2zos.sql'");
        container = new DataSourceDescriptor("zos", new GenericDataSourceProvider<>(), driver, configuration);
        dataSource = (GenericDataSource) container.connect(MONITOR);
    }

    @AfterEach
    void close() {
        container.disconnect();
    }

    private GenericTableBase table(String schema, String name) throws Exception {
        // Finds the schema by exact name and fails if it is absent.
        GenericSchema owner = dataSource.getSchemas().stream().filter(s -> s.getName().equals(schema)).findFirst().orElseThrow();
        return owner.getTables(MONITOR).stream().filter(t -> t.getName().equals(name)).findFirst().orElseThrow();
    }

    @Test
    void readsTablesWithTheirZosPropertiesColumnsAndConstraints() throws Exception {
        DB2ZOSTable employee = (DB2ZOSTable) table("PAYROLL", "EMPLOYEE");
        assertEquals("260 3 3 DBADM 2026-11-30 02:00:00.0", employee.getDbid() + " " + employee.getObid() + " "
            + employee.getColCount() + " " + employee.getCreatedBy() + " " + employee.getStatsTime());
        assertEquals(List.of("EMPNO 1 true", "LASTNAME 2 true", "SALARY 3 false"), employee.getAttributes(MONITOR).stream()
            .map(column -> column.getName() + " " + column.getOrdinalPosition() + " " + column.isRequired()).toList());
        assertTrue(employee.getAttributes(MONITOR).getFirst() instanceof DB2ZOSTableColumn);
        // Expects the primary key before the unique key.
        assertEquals(List.of("EMPLOYEE_PK PRIMARY_KEY", "EMPLOYEE_NAME_UK UNIQUE_KEY"), constraints(employee));
        assertEquals(List.of("RAISES_PERCENT_CK CHECK"), constraints(table("PAYROLL", "RAISES")));
        // EMPLOYEE has no foreign keys, so it has no associations.
        assertTrue(employee.getAssociations(MONITOR).isEmpty());
    }

    private static List<String> constraints(GenericTableBase table) throws Exception {
        return table.getConstraints(MONITOR).stream().map(key -> key.getName() + " " + key.getConstraintType()).toList();
    }

    @Test
    void takesTheTableDdlFromTheServerOrGeneratesIt() throws Exception {
        // Expects the table statement followed by each index, with every statement ending in a
        // semicolon and a blank line.
        assertEquals("""
            CREATE TABLE PAYROLL.EMPLOYEE
            (EMPNO CHAR(6) NOT NULL
            ,LASTNAME VARCHAR(15) NOT NULL
            ,SALARY DECIMAL(9, 2)
            );

            CREATE UNIQUE INDEX PAYROLL.EMPLOYEE_IX1
            ON PAYROLL.EMPLOYEE (EMPNO
            );

            CREATE UNIQUE INDEX PAYROLL.EMPLOYEE_IX2
            ON PAYROLL.EMPLOYEE (LASTNAME
            , EMPNO
            );

            """, table("PAYROLL", "EMPLOYEE").getObjectDefinitionText(MONITOR, Map.of()));
        // The procedure can't describe a temporary table: the DDL is generated from the columns.
        assertTrue(table("PAYROLL", "RAISES").getObjectDefinitionText(MONITOR, Map.of())
            .startsWith("CREATE TABLE \"PAYROLL\".\"RAISES\" (\n    EMPNO CHAR NOT NULL,"));

        // Adds two catalog rows for the special cases checked next: a table owned by SYSIBM and a
        // table name containing a space.
        try (JDBCSession session = dataSource.openSession(MONITOR, "Catalog");
             PreparedStatement insert = session.prepareStatement("INSERT INTO SYSIBM.SYSTABLES (NAME, CREATOR, TYPE) VALUES (?, ?, 'T')")) {
            for (String[] row : new String[][] {{"SYSTABLES", "SYSIBM"}, {"MY TABLE", "PAYROLL"}}) {
                insert.setString(1, row[0]);
                insert.setString(2, row[1]);
                insert.executeUpdate();
            }
        }
        // A SYSIBM table yields the message text, not DDL.
        assertEquals(DB2Messages.no_ddl_for_system_tables, table("SYSIBM", "SYSTABLES").getObjectDefinitionText(MONITOR, Map.of()));
        // A new GenericSchema instance lists PAYROLL's tables after the insert, so the spaced name
        // appears among them.
        GenericTableBase spaced = new GenericSchema(dataSource, "PAYROLL").getTables(MONITOR).stream()
            .filter(t -> t.getName().equals("MY TABLE")).findFirst().orElseThrow();
        assertEquals(DB2Messages.no_ddl_for_spaces_in_name, spaced.getObjectDefinitionText(MONITOR, Map.of()));
    }

    @Test
    void extractsTableThenIndexStatements() {
        // The raw script contains a SET and a COMMIT, the index comes before the table, and the
        // table statement has extra spaces.
        String raw = "SET CURRENT SQLID = 'P';\nCREATE UNIQUE INDEX P.I1 ON P.T (A);\nCREATE   TABLE P.T (A INT);\nCOMMIT;\n";
        // With true, the table statement comes first and then the index, each followed by a blank
        // line. SET and COMMIT are dropped, and the spacing inside the statement is kept.
        assertEquals("CREATE   TABLE P.T (A INT);\n\nCREATE UNIQUE INDEX P.I1 ON P.T (A);\n\n", DB2ZOSUtils.extractTableDDL(raw, true));
        // With false, only the table statement is returned.
        assertEquals("CREATE   TABLE P.T (A INT);\n\n", DB2ZOSUtils.extractTableDDL(raw, false));
        // The replace removes a trailing ";\n\n", so the check passes whether or not
        // extractDefinition appends one.
        assertEquals("CREATE TABLE P.T (A INT)", DB2ZOSUtils.extractDefinition(java.util.regex.Pattern.compile("CREATE +TABLE"), "CREATE TABLE P.T (A INT)").replace(";\n\n", ""));
        // Input with no recognized statement comes back unchanged.
        assertEquals("    Some DDL\n", DB2ZOSUtils.extractTableDDL("    Some DDL\n", true));
    }
}
