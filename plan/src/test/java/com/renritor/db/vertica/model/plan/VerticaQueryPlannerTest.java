/*
 * Tests VerticaQueryPlanner against an in-memory H2 database opened through the Vertica provider.
 * Planning a query sends "EXPLAIN VERBOSE JSON " plus the query, and the planner builds a tree of
 * VerticaPlanNode from the JSON text the server returns in rows. A plan read from a file must also
 * survive serialize and deserialize unchanged. Each test gets a fresh container and planner in
 * open and disconnects in close.
 */
package com.renritor.db.vertica.model.plan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.vertica.VerticaDataSourceProvider;
import org.jkiss.dbeaver.ext.vertica.model.VerticaDataSource;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;
import org.jkiss.dbeaver.model.exec.plan.DBCPlan;
import org.jkiss.dbeaver.model.exec.plan.DBCPlanNode;
import org.jkiss.dbeaver.model.exec.plan.DBCQueryPlannerConfiguration;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class VerticaQueryPlannerTest {

    /**
     * Set anew before each test and disconnected after it.
     */
    private DataSourceDescriptor container;
    private VerticaQueryPlanner planner;

    @BeforeEach
    void open() throws DBException {
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
        configuration.setUrl("jdbc:h2:mem:vertica");
        container = new DataSourceDescriptor("vertica", new VerticaDataSourceProvider(),
            new DriverDescriptor("org.h2.Driver", null), configuration);
        // The planner takes the connected data source, cast because the provider builds a
        // VerticaDataSource.
        planner = new VerticaQueryPlanner((VerticaDataSource) container.connect(new VoidProgressMonitor()));
    }

    @AfterEach
    void close() {
        container.disconnect();
    }

    @Test
    void plansAQueryFromTheServersExplainOutput() throws Exception {
        VerticaDataSource dataSource = (VerticaDataSource) planner.getDataSource();
        try (JDBCSession session = dataSource.openSession(new VoidProgressMonitor(), "Plan")) {
            // Plain H2 rejects the statement, and its error text shows what the planner sent, here
            // "EXPLAIN VERBOSE JSON SELECT 1".
            DBCException error = assertThrows(DBCException.class,
                () -> planner.planQueryExecution(session, "SELECT 1", new DBCQueryPlannerConfiguration()));
            assertTrue(error.getMessage().contains("EXPLAIN VERBOSE JSON SELECT 1"), error.getMessage());

            // The server's answer: the JSON text a line a row, with a null row among them.
            session.createStatement().execute("CREATE TABLE plan_lines(n INT, line VARCHAR) AS SELECT * FROM (VALUES "
                + "(1, '{\"PLAN\": {\"PATH_ID\": 1, \"PATH_NAME\": \"JOIN HASH\", \"COST\": 12.5, \"ROWS\": 40,'), (2, NULL), "
                + "(3, '\"Outer\": {\"PATH_ID\": 2, \"PATH_NAME\": \"STORAGE ACCESS\", \"TABLE\": \"t1\"},'), "
                + "(4, '\"Inner\": {\"PATH_ID\": 3, \"PATH_NAME\": \"STORAGE ACCESS\", \"ROWS\": 7}}}'))");
            // Returns the stored lines only when its parameter, the SQL the planner runs, starts
            // with "EXPLAIN VERBOSE JSON ". ORDER BY n keeps the JSON pieces in sequence, with the
            // null row second.
            JDBCPreparedStatement lines = session.prepareStatement("SELECT line FROM plan_lines WHERE ? LIKE 'EXPLAIN VERBOSE JSON %' ORDER BY n");
            // Statement proxy: executeQuery(sql) runs the prepared query with sql as its
            // parameter, and any other call returns null.
            JDBCStatement explain = (JDBCStatement) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {JDBCStatement.class},
                (proxy, method, args) -> {
                    if (!method.getName().equals("executeQuery")) {
                        return null;
                    }
                    lines.setString(1, (String) args[0]);
                    return lines.executeQuery();
                });
            // Session proxy: createStatement hands out the statement proxy, and every other call
            // goes to the real session.
            JDBCSession server = (JDBCSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {JDBCSession.class},
                (proxy, method, args) -> method.getName().equals("createStatement") ? explain : method.invoke(session, args));
            // The non-null rows joined in order form one JSON object; the test expects the null
            // row not to change the result.
            DBCPlan plan = planner.planQueryExecution(server, "SELECT 1", new DBCQueryPlannerConfiguration());
            VerticaPlanNode join = (VerticaPlanNode) plan.getPlanNodes(null).getFirst();
            // The root's PATH_ID 1 gives Node_1, PATH_NAME gives the type JOIN HASH, COST gives
            // 12.5 and ROWS gives 40.
            assertEquals("Node_1 JOIN HASH 12.5 40", join.getNodeName() + " " + join.getNodeType() + " " + join.getNodeCost() + " " + join.getNodeRowCount());
            // Outer and Inner become the children in that order. Node_2 has TABLE t1 but no ROWS
            // and reports 0. Node_3 has no TABLE, giving null, and ROWS 7.
            assertEquals(List.of("Node_2 t1 0", "Node_3 null 7"), join.getNested().stream()
                .map(node -> node.getNodeName() + " " + ((VerticaPlanNode) node).getTable() + " " + ((VerticaPlanNode) node).getNodeRowCount()).toList());
        }
    }

    @Test
    void savesAndLoadsAPlanTree() throws Exception {
        DBCPlan loaded;
        // The path is relative, so the test must run with the module directory as working
        // directory.
        try (Reader reader = Files.newBufferedReader(Path.of("../example/plans/vertica-plan.json"))) {
            loaded = planner.deserialize(reader);
        }
        String tree = tree(loaded.getPlanNodes(null), "");
        // Each line holds name, type, cost, rows and table, indented one space per level. The two
        // upper nodes have no table and print null.
        assertEquals("""
            Node_1 GROUPBY HASH 1520.0 12 null
             Node_2 JOIN HASH 1204.5 10000 null
              Node_3 STORAGE ACCESS 830.0 10000 sales.orders
              Node_4 STORAGE ACCESS 96.0 500 sales.customers
            """, tree);
        // Writing the plan and reading it back must keep the query text and the whole tree,
        // including the root's null table.
        StringWriter saved = new StringWriter();
        planner.serialize(saved, loaded);
        DBCPlan reloaded = planner.deserialize(new StringReader(saved.toString()));
        assertEquals(loaded.getQueryString(), reloaded.getQueryString());
        assertEquals(tree, tree(reloaded.getPlanNodes(null), ""));
        assertNull(((VerticaPlanNode) reloaded.getPlanNodes(null).getFirst()).getTable());
    }

    /**
     * Renders each node on one line after indent, followed by its children at one more space,
     * recursing depth-first. A root gets "", its children " " and theirs "  ". Every node is cast
     * to VerticaPlanNode, so another node type would throw.
     */
    private static String tree(List<? extends DBCPlanNode> nodes, String indent) {
        StringBuilder text = new StringBuilder();
        for (DBCPlanNode node : nodes) {
            VerticaPlanNode vertica = (VerticaPlanNode) node;
            text.append(indent).append(node.getNodeName()).append(' ').append(node.getNodeType()).append(' ')
                .append(vertica.getNodeCost()).append(' ').append(vertica.getNodeRowCount()).append(' ').append(vertica.getTable()).append('\n')
                .append(tree(List.copyOf(node.getNested()), indent + " "));
        }
        // An empty list gives an empty string, which ends the recursion at leaves.
        return text.toString();
    }
}
