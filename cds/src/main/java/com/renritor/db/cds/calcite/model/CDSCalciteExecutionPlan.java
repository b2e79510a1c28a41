/*
 * Produces an execution plan for a query by having Calcite parse, validate and convert it into a
 * logical relational tree, without running it. explain() must be called before the plan is read:
 * it fills a single root node, which the plan viewer receives, and a JSON dump as source data.
 * Cost and row features are reported only when some node in that tree actually carries the metric.
 * The logical plan is built against the connection's current schema, using the connection's
 * lexical and conformance settings.
 */
package com.renritor.db.cds.calcite.model;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.calcite.config.CalciteConnectionConfig;
import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.jdbc.CalciteConnection;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelRoot;
import org.apache.calcite.schema.SchemaPlus;
import org.apache.calcite.sql.SqlExplainFormat;
import org.apache.calcite.sql.SqlExplainLevel;
import org.apache.calcite.sql.SqlNode;
import org.apache.calcite.sql.parser.SqlParser;
import org.apache.calcite.tools.FrameworkConfig;
import org.apache.calcite.tools.Frameworks;
import org.apache.calcite.tools.Planner;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.plan.DBCPlanCostNode;
import org.jkiss.dbeaver.model.exec.plan.DBCPlanNode;
import org.jkiss.dbeaver.model.exec.plan.DBCPlanSourceFormat;
import org.jkiss.dbeaver.model.impl.plan.AbstractExecutionPlan;
import org.jkiss.utils.CommonUtils;

public class CDSCalciteExecutionPlan extends AbstractExecutionPlan {
    
    private final String query;
    /**
     * Holds one root node after a successful explain and is empty before it; the same list is
     * returned to callers.
     */
    private final List<DBCPlanNode> nodes;

    /**
     * Holds the plan as Calcite's JSON dump. It is null until explain() succeeds.
     */
    private transient String planJson;

    public CDSCalciteExecutionPlan(String query) {
        this.query = query;
        this.nodes = new ArrayList<>();
    }

    @Override
    public String getQueryString() {
        return this.query;
    }

    @Override
    public String getPlanQueryString() {
        // For example, the query "SELECT 1" gives "EXPLAIN PLAN FOR SELECT 1".
        return "EXPLAIN PLAN FOR " + this.query;
    }

    @Override
    public DBCPlanSourceFormat getPlanSourceDataFormat() {
        return DBCPlanSourceFormat.JSON;
    }

    @Override
    public Object getPlanSourceData() {
        return planJson;
    }

    @Override
    public List<? extends DBCPlanNode> getPlanNodes(
        Map<String, Object> options
    ) {
        return nodes;
    }

    @Override
    public Object getPlanFeature(String feature) {
        // Reported as true only if at least one node in the tree has a non-null cost, or a
        // non-null row count for "plan.rows", so the viewer can hide empty columns.
        if ("plan.cost".equals(feature)) {
            return hasPlanMetric(true);
        }
        if ("plan.rows".equals(feature)) {
            return hasPlanMetric(false);
        }
        return super.getPlanFeature(feature);
    }

    private boolean hasPlanMetric(boolean cost) {
        // Stops at the first root whose tree holds the metric; an empty list gives false.
        for (DBCPlanNode node : nodes) {
            if (hasPlanMetric(node, cost)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the tree depth first and returns on the first match. Null nested collections count as
     * empty, so leaf nodes end the recursion.
     */
    private static boolean hasPlanMetric(DBCPlanNode node, boolean cost) {
        if (node instanceof DBCPlanCostNode costNode
            && (cost ? costNode.getNodeCost() : costNode.getNodeRowCount()) != null) {
            return true;
        }
        for (DBCPlanNode child : CommonUtils.safeCollection(node.getNested())) {
            if (hasPlanMetric(child, cost)) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public void explain(
        DBCSession session
    ) throws DBCException {
        JDBCSession connection = (JDBCSession) session;
        if (session.getDataSource() instanceof CDSCalciteDataSource cdsCalciteDataSource) {    
            CalciteConnection calciteConnection = cdsCalciteDataSource.getCalciteConnection();
            // Planning needs the Calcite connection that was set on the data source; without it
            // there is nothing to plan against.
            if (calciteConnection == null) {
                throw new DBCException("Calcite connection is null");
            }
            try {
                // Planning runs before the node list is cleared, so a parse or validation error
                // leaves the results of the previous explain in place.
                RelNode logicalPlan = createLogicalPlan(calciteConnection, query);
                nodes.clear();
                // Dumped with attributes at explain level, in JSON to match the source format
                // declared above.
                planJson = RelOptUtil.dumpPlan("", logicalPlan, SqlExplainFormat.JSON, SqlExplainLevel.EXPPLAN_ATTRIBUTES);
                // The single root has no parent.
                nodes.add(new CDSCalciteExecutionPlanNode(null, logicalPlan));
            } catch (Exception e) {
                // Any planning failure, checked or not, is reported as a DBCException for this
                // session's context.
                throw new DBCException(e, session.getExecutionContext());
            }
        } else {
            throw new DBCException("Unsupported datasource type passed");
        }
    }

    /**
     * Goes through three steps in order: parse, validate against the default schema, and convert
     * to a relational tree. Each step depends on the one before it. Reusing the connection's lex,
     * conformance and type system makes the planner read the SQL the same way the connection
     * would.
     */
    public static RelNode createLogicalPlan(
        CalciteConnection connection,
        String sql
    ) throws Exception {
        SchemaPlus rootSchema = connection.getRootSchema();
        SchemaPlus defaultSchema = resolveDefaultSchema(connection, rootSchema);
        CalciteConnectionConfig connectionConfig = connection.config();

        SqlParser.Config parserConfig = SqlParser.config()
            .withLex(connectionConfig.lex())
            .withConformance(connectionConfig.conformance());

        FrameworkConfig frameworkConfig = Frameworks.newConfigBuilder()
            .defaultSchema(defaultSchema)
            .parserConfig(parserConfig)
            .typeSystem(connection.getTypeFactory().getTypeSystem())
            .build();

        // Closing the planner releases it after the tree is built; the returned tree stays usable.
        try (Planner planner = Frameworks.getPlanner(frameworkConfig)) {
            SqlNode parsed = planner.parse(sql);
            SqlNode validated = planner.validate(parsed);
            RelRoot root = planner.rel(validated);
            // project() returns the relational tree with a projection on top where one is needed
            // to give the query's final output fields.
            return root.project();
        }
    }

    private static SchemaPlus resolveDefaultSchema(
        CalciteConnection connection,
        SchemaPlus rootSchema
    ) throws SQLException {
        String schemaName = connection.getSchema();
        // A null or blank schema name plans against the root. For example, a schema named "sales"
        // resolves to the root's direct sub-schema "sales".
        if (schemaName == null || schemaName.isBlank()) {
            return rootSchema;
        }

        // Only direct children of the root are searched, so the name is matched as a single key
        // and not as a path.
        SchemaPlus schema = rootSchema.subSchemas().get(schemaName);
        if (schema == null) {
            throw new SQLException("Current Calcite schema does not exist: " + schemaName);
        }
        return schema;
    }
    
}
