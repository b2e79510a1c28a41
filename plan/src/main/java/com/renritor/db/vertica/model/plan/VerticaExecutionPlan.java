/*
 * Runs Vertica's EXPLAIN VERBOSE JSON for one query, joins the returned rows into a single JSON
 * text, and turns its top-level "PLAN" object into a tree of VerticaPlanNode. explain must run
 * before getPlanSourceData or getPlanNodes give anything useful: until then the text is null and
 * the node list is empty. The two-argument constructor takes nodes that are already built, so its
 * plan text stays null unless explain is called.
 */
package com.renritor.db.vertica.model.plan;

import com.google.gson.Gson;

import java.io.StringReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.model.data.json.JSONUtils;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;
import org.jkiss.dbeaver.model.exec.plan.DBCPlanSourceFormat;
import org.jkiss.dbeaver.model.impl.plan.AbstractExecutionPlan;

/**
 * Vertica execution plan
 */
public class VerticaExecutionPlan extends AbstractExecutionPlan {
    /**
     * One static Gson instance, used only to read the joined plan text into a map.
     */
    private static final Gson gson = new Gson();

    private final String query;
    /**
     * The one-argument constructor's list is filled in place by explain. The two-argument
     * constructor keeps the list it is given, without a copy.
     */
    private final List<VerticaPlanNode> nodes;

    private String planText;

    VerticaExecutionPlan(String query) {
        this.query = query;
        this.nodes = new ArrayList<>();
    }

    VerticaExecutionPlan(String query, List<VerticaPlanNode> nodes) {
        this.query = query;
        this.nodes = nodes;
    }

    @Override
    public String getQueryString() {
        return query;
    }

    @Override
    public String getPlanQueryString() {
        // Prefixes the user query, so "SELECT 1" becomes "EXPLAIN VERBOSE JSON SELECT 1".
        return "EXPLAIN VERBOSE JSON " + query;
    }

    @Override
    public DBCPlanSourceFormat getPlanSourceDataFormat() {
        // Reported as TEXT, although the stored text is JSON.
        return DBCPlanSourceFormat.TEXT;
    }

    @Override
    public Object getPlanSourceData() {
        return planText;
    }

    @Override
    public List<VerticaPlanNode> getPlanNodes(Map<String, Object> options) {
        return nodes;
    }

    @Override
    public Object getPlanFeature(String name)
    {
        // Turns on the cost and row columns, which VerticaPlanNode fills through getNodeCost and
        // getNodeRowCount. Any other feature name is left to the base class.
        if ("plan.cost".equals(name) || "plan.rows".equals(name)) {
            return true;
        }
        return super.getPlanFeature(name);
    }

    public void explain(DBCSession session) throws DBCException {
        JDBCSession connection = (JDBCSession) session;
        try (JDBCStatement stmt = connection.createStatement())
        {
            try (JDBCResultSet result =  stmt.executeQuery(getPlanQueryString()))
            {
                if (result == null) {
                    throw new DBCException("Query plan is not available");
                }

                StringBuilder builder = new StringBuilder();
                // Each row's first column holds one line of the JSON output. Null rows are
                // skipped, and every kept line gets a newline, so the rows "{" and "}" give
                // "{\n}\n".
                while (result.next()) {
                    String line = result.getString(1);
                    if (line == null) {
                        continue;
                    }
                    builder.append(line).append("\n");
                }

                planText = builder.toString();

                // The list is cleared first, so a second explain replaces the nodes instead of
                // adding to them.
                nodes.clear();
                nodes.addAll(parse(planText));
            }
        } catch (SQLException e) {
            // SQL failures are rethrown as DBCException, tied to the session's execution context.
            throw new DBCException(e, session.getExecutionContext());
        }
    }

    private List<VerticaPlanNode> parse(String jsonPlan) {
        Map<String, Object> objectMap = JSONUtils.parseMap(gson, new StringReader(jsonPlan));
        // The whole tree hangs under one parentless root. The VerticaPlanNode constructor then
        // builds the children recursively from that root's map.
        return Collections.singletonList(new VerticaPlanNode(
            null,
            JSONUtils.getObject(objectMap, "PLAN")));
    }

}
