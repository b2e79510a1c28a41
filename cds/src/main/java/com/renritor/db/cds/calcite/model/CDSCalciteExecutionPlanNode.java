/*
 * Wraps a Calcite relational expression tree as a tree of plan nodes whose annotated getters
 * become plan-view properties. The public constructor builds the whole subtree at once. Each node
 * recursively wraps its inputs, numbering nodes in depth-first pre-order through one shared
 * counter and sharing the metadata query taken from the root's cluster. At construction each node
 * stores operator-specific text in a NodeDetails holder, along with its estimated row count and
 * its cumulative and self costs. Metadata failures and non-finite numbers become null. Afterwards
 * the getters only read these snapshots, except the few that read the RelNode directly.
 * getNodeKind maps the operator class, or failing that its type name, to a plan node kind.
 */
package com.renritor.db.cds.calcite.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.calcite.plan.RelOptCost;
import org.apache.calcite.rel.RelFieldCollation;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Aggregate;
import org.apache.calcite.rel.core.Calc;
import org.apache.calcite.rel.core.Correlate;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.Join;
import org.apache.calcite.rel.core.JoinInfo;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.core.SetOp;
import org.apache.calcite.rel.core.Sort;
import org.apache.calcite.rel.core.TableModify;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.rel.core.Union;
import org.apache.calcite.rel.core.Values;
import org.apache.calcite.rel.core.Window;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexProgram;
import org.jkiss.dbeaver.model.exec.plan.DBCPlanCostNode;
import org.jkiss.dbeaver.model.exec.plan.DBCPlanNodeKind;
import org.jkiss.dbeaver.model.impl.plan.AbstractExecutionPlanNode;
import org.jkiss.dbeaver.model.meta.Property;

public class CDSCalciteExecutionPlanNode extends AbstractExecutionPlanNode implements DBCPlanCostNode {
    private static final String CATEGORY_DETAILS = "Details";
    private static final String CATEGORY_OPERATOR = "Operator";
    /**
     * Maximum number of items summarizeValues writes before it adds a count of the rest. For
     * example, 13 grouping fields print the first 10 followed by " (+3 more)".
     */
    private static final int SUMMARY_LIMIT = 10;

    private final CDSCalciteExecutionPlanNode parent;
    private final List<CDSCalciteExecutionPlanNode> nested = new ArrayList<>();
    private final RelNode relNode;
    private final NodeDetails details;

    /**
     * Pre-order position within the tree built by one public constructor call, starting at 0. It
     * is separate from calciteId, which is the RelNode's own id.
     */
    private final int id;
    private final int calciteId;
    /**
     * Null for a node built by the public constructor. Otherwise it is this node's position in its
     * parent's input list.
     */
    private final Integer inputIndex;
    private final Double estimatedRows;
    /**
     * Null when the metadata call throws or reports an infinite cost. Each component inside can
     * also be null on its own if it is not finite.
     */
    private final CostMetrics cumulativeCost;
    private final CostMetrics selfCost;

    public CDSCalciteExecutionPlanNode(CDSCalciteExecutionPlanNode parent, RelNode relNode) {
        // Starts a fresh counter at 0 and uses the cluster's metadata query for the whole subtree.
        // A non-null parent passed here does not continue that parent's numbering.
        this(parent, relNode, relNode.getCluster().getMetadataQuery(), new int[]{0}, null);
    }

    /**
     * Recursive constructor. The one-element array is a mutable counter shared by every call in
     * one build, so ids are unique across the tree.
     */
    private CDSCalciteExecutionPlanNode(
        CDSCalciteExecutionPlanNode parent,
        RelNode relNode,
        RelMetadataQuery metadataQuery,
        int[] nextId,
        Integer inputIndex
    ) {
        this.parent = parent;
        this.relNode = relNode;
        // The id is taken before the inputs are visited, so a parent always numbers below its
        // descendants. For example, if a root's first input has one child and the root also has a
        // second input, the ids are 0 for the root, 1 for the first input, 2 for its child and 3
        // for the second input.
        this.id = nextId[0]++;
        this.calciteId = relNode.getId();
        this.inputIndex = inputIndex;
        this.details = createDetails(relNode);
        // Row count and both costs are computed once, here, and stored as snapshots.
        this.estimatedRows = getEstimatedRows(metadataQuery, relNode);
        this.cumulativeCost = getCost(metadataQuery, relNode, true);
        this.selfCost = getCost(metadataQuery, relNode, false);

        List<RelNode> inputs = relNode.getInputs();
        for (int i = 0; i < inputs.size(); i++) {
            nested.add(new CDSCalciteExecutionPlanNode(this, inputs.get(i), metadataQuery, nextId, i));
        }
    }

    @Override
    public DBCPlanNodeKind getNodeKind() {
        // A scan counts as an index scan only when its rel type name contains "index", in any
        // case.
        if (relNode instanceof TableScan) {
            return getNodeType().toLowerCase(Locale.ENGLISH).contains("index")
                ? DBCPlanNodeKind.INDEX_SCAN
                : DBCPlanNodeKind.TABLE_SCAN;
        }
        if (relNode instanceof Join || relNode instanceof Correlate) {
            return DBCPlanNodeKind.JOIN;
        }
        // Projections and Calc nodes are reported under the FILTER kind as well.
        if (relNode instanceof Filter || relNode instanceof Project || relNode instanceof Calc) {
            return DBCPlanNodeKind.FILTER;
        }
        if (relNode instanceof Aggregate || relNode instanceof Window) {
            return DBCPlanNodeKind.AGGREGATE;
        }
        if (relNode instanceof Sort) {
            return DBCPlanNodeKind.SORT;
        }
        // Union must be checked before SetOp because Union is a SetOp subclass. Reversing the two
        // checks would report every union as SET.
        if (relNode instanceof Union) {
            return DBCPlanNodeKind.UNION;
        }
        if (relNode instanceof SetOp) {
            return DBCPlanNodeKind.SET;
        }
        if (relNode instanceof TableModify) {
            return DBCPlanNodeKind.MODIFY;
        }
        if (relNode instanceof Values) {
            return DBCPlanNodeKind.RESULT;
        }
        // These name checks run only when none of the class checks matched, and the first
        // substring found wins. A name containing both "function" and "hash" is therefore reported
        // as FUNCTION.
        String type = getNodeType().toLowerCase(Locale.ENGLISH);
        if (type.contains("function")) {
            return DBCPlanNodeKind.FUNCTION;
        }
        if (type.contains("material") || type.contains("spool")) {
            return DBCPlanNodeKind.MATERIALIZE;
        }
        if (type.contains("hash")) {
            return DBCPlanNodeKind.HASH;
        }
        return DBCPlanNodeKind.DEFAULT;
    }

    @Property(order = 0, viewable = true)
    public String getNodeType() {
        return relNode.getRelTypeName();
    }

    @Property(order = 1, viewable = true, optional = true)
    public String getNodeName() {
        // Only nodes that reference a table have a name, which is the qualified name joined with
        // dots.
        if (relNode.getTable() == null) {
            return null;
        }
        return String.join(".", relNode.getTable().getQualifiedName());
    }

    @Property(order = 2, viewable = true, optional = true)
    public String getNodeDescription() {
        // Joins the non-null detail texts in a fixed order, separated by "; ". Offset, fetch,
        // correlation and both counts are left out. A join might give "INNER; <condition>;
        // DEPT=DEPTNO; Equi". The method returns null rather than an empty string when no detail
        // text is present.
        List<String> parts = new ArrayList<>();
        addNotNull(parts, details.operation);
        addNotNull(parts, details.condition);
        addNotNull(parts, details.projection);
        addNotNull(parts, details.grouping);
        addNotNull(parts, details.aggregates);
        addNotNull(parts, details.joinKeys);
        addNotNull(parts, details.ordering);
        addNotNull(parts, details.flags);
        return parts.isEmpty() ? null : String.join("; ", parts);
    }

    @Property(category = CATEGORY_OPERATOR, order = 30, optional = true)
    public String getNodeCondition() {
        return details.condition;
    }

    @Override
    public CDSCalciteExecutionPlanNode getParent() {
        return parent;
    }

    @Override
    public List<CDSCalciteExecutionPlanNode> getNested() {
        return nested;
    }

    @Override
    @Property(order = 10, viewable = true, optional = true)
    public Number getNodeCost() {
        // The primary cost is the cumulative row estimate when it is known, then the CPU figure,
        // then the I/O figure.
        return cumulativeCost == null ? null : cumulativeCost.primary();
    }

    /**
     * Always null, because the node holds only estimates and no measured execution data.
     */
    @Override
    public Number getNodePercent() {
        return null;
    }

    @Override
    public Number getNodeDuration() {
        return null;
    }

    @Override
    @Property(order = 11, viewable = true, optional = true)
    public Number getNodeRowCount() {
        return estimatedRows;
    }

    @Property(category = CATEGORY_DETAILS, order = 20)
    public int getId() {
        return id;
    }

    @Property(category = CATEGORY_DETAILS, order = 21)
    public int getCalciteId() {
        return calciteId;
    }

    @Property(category = CATEGORY_DETAILS, order = 22, optional = true)
    public Integer getInputIndex() {
        return inputIndex;
    }

    @Property(category = CATEGORY_DETAILS, order = 23)
    public int getInputCount() {
        // Read from the RelNode on each call rather than taken from a snapshot.
        return relNode.getInputs().size();
    }

    @Property(category = CATEGORY_DETAILS, order = 24)
    public int getOutputColumnCount() {
        return relNode.getRowType().getFieldCount();
    }

    @Property(category = CATEGORY_DETAILS, order = 25)
    public String getTraits() {
        return relNode.getTraitSet().toString();
    }

    @Property(category = CATEGORY_DETAILS, order = 26)
    public String getImplementation() {
        return relNode.getClass().getName();
    }

    @Property(category = CATEGORY_DETAILS, order = 27, optional = true)
    public Double getCostRows() {
        // Components of the cumulative cost; each may be null independently.
        return cumulativeCost == null ? null : cumulativeCost.rows;
    }

    @Property(category = CATEGORY_DETAILS, order = 28, optional = true)
    public Double getCostCpu() {
        return cumulativeCost == null ? null : cumulativeCost.cpu;
    }

    @Property(category = CATEGORY_DETAILS, order = 29, optional = true)
    public Double getCostIo() {
        return cumulativeCost == null ? null : cumulativeCost.io;
    }

    /**
     * Components of this operator's own cost, excluding its inputs.
     */
    @Property(category = CATEGORY_DETAILS, order = 30, optional = true)
    public Double getSelfCostRows() {
        return selfCost == null ? null : selfCost.rows;
    }

    @Property(category = CATEGORY_DETAILS, order = 31, optional = true)
    public Double getSelfCostCpu() {
        return selfCost == null ? null : selfCost.cpu;
    }

    @Property(category = CATEGORY_DETAILS, order = 32, optional = true)
    public Double getSelfCostIo() {
        return selfCost == null ? null : selfCost.io;
    }

    @Property(category = CATEGORY_OPERATOR, order = 31, optional = true)
    public String getOperation() {
        return details.operation;
    }

    @Property(category = CATEGORY_OPERATOR, order = 32, optional = true)
    public String getProjection() {
        return details.projection;
    }

    @Property(category = CATEGORY_OPERATOR, order = 33, optional = true)
    public String getGrouping() {
        return details.grouping;
    }

    @Property(category = CATEGORY_OPERATOR, order = 34, optional = true)
    public String getAggregates() {
        return details.aggregates;
    }

    @Property(category = CATEGORY_OPERATOR, order = 35, optional = true)
    public String getJoinKeys() {
        return details.joinKeys;
    }

    @Property(category = CATEGORY_OPERATOR, order = 36, optional = true)
    public String getOrdering() {
        return details.ordering;
    }

    @Property(category = CATEGORY_OPERATOR, order = 37, optional = true)
    public String getOffset() {
        return details.offset;
    }

    @Property(category = CATEGORY_OPERATOR, order = 38, optional = true)
    public String getFetch() {
        return details.fetch;
    }

    @Property(category = CATEGORY_OPERATOR, order = 39, optional = true)
    public String getFlags() {
        return details.flags;
    }

    @Property(category = CATEGORY_OPERATOR, order = 40, optional = true)
    public String getCorrelation() {
        return details.correlation;
    }

    @Property(category = CATEGORY_OPERATOR, order = 41, optional = true)
    public Integer getTupleCount() {
        return details.tupleCount;
    }

    @Property(category = CATEGORY_OPERATOR, order = 42, optional = true)
    public Integer getExpressionCount() {
        return details.expressionCount;
    }

    @Override
    public String toString() {
        String name = getNodeName();
        // Yields the type alone, or the type followed by the table name when the node references a
        // table.
        return name == null ? getNodeType() : getNodeType() + " " + name;
    }

    /**
     * Fills the details from the first matching operator branch. Operators matching no branch,
     * such as table scans, get a holder with every field null, and each branch leaves the fields
     * it does not set null as well.
     */
    private static NodeDetails createDetails(RelNode relNode) {
        NodeDetails details = new NodeDetails();

        if (relNode instanceof Filter filter) {
            details.condition = filter.getCondition().toString();
        } else if (relNode instanceof Project project) {
            // Projections record only the mapping flag. Projection text is set only for table
            // modifications.
            details.flags = project.isMapping() ? "Mapping" : null;
        } else if (relNode instanceof Aggregate aggregate) {
            List<String> inputFields = aggregate.getInput().getRowType().getFieldNames();
            details.operation = aggregate.getGroupType().name();
            // Group-set indexes refer to the input's columns, so they are named from the input row
            // type.
            details.grouping = summarizeFields(aggregate.getGroupSet().asList(), inputFields);
            details.aggregates = summarizeValues(aggregate.getAggCallList());
            details.flags = aggregate.containsDistinctCall() ? "Distinct" : null;
        } else if (relNode instanceof Join join) {
            details.operation = join.getJoinType().name();
            details.condition = join.getCondition().toString();
            details.joinKeys = summarizeJoinKeys(join);
            // "Equi" comes from analyzeCondition, the same analysis summarizeJoinKeys uses to
            // produce the key pairs.
            details.flags = join.analyzeCondition().isEqui() ? "Equi" : "Non-equi";
        } else if (relNode instanceof Sort sort) {
            details.ordering = summarizeOrdering(sort);
            // Offset and fetch stay null when the sort has no such limit.
            details.offset = stringValue(sort.offset);
            details.fetch = stringValue(sort.fetch);
            details.flags = sort.isEnforcer() ? "Enforcer" : null;
        } else if (relNode instanceof SetOp setOp) {
            details.operation = setOp.kind.name();
            // The all flag of the set operation picks "All"; otherwise the flag is "Distinct".
            details.flags = setOp.all ? "All" : "Distinct";
        } else if (relNode instanceof TableModify modify) {
            details.operation = modify.getOperation().name();
            details.projection = summarizeUpdates(modify);
            details.flags = modify.isFlattened() ? "Flattened" : null;
        } else if (relNode instanceof Values values) {
            details.tupleCount = values.getTuples().size();
            // "Empty" is checked first; "Single row" applies only to a non-empty tuple list.
            details.flags = Values.isEmpty(values) ? "Empty" : Values.isSingleValue(values) ? "Single row" : null;
        } else if (relNode instanceof Calc calc) {
            RexProgram program = calc.getProgram();
            // A Calc condition is a local reference into its program, so it is expanded into the
            // full expression before it is turned into text.
            details.condition = program.getCondition() == null ? null : program.expandLocalRef(program.getCondition()).toString();
            details.expressionCount = program.getExprCount();
            details.flags = program.isTrivial() ? "Trivial" : null;
        } else if (relNode instanceof Correlate correlate) {
            details.operation = correlate.getJoinType().name();
            details.condition = correlate.getCondition().toString();
            String requiredFields = summarizeFields(
                correlate.getRequiredColumns().asList(),
                correlate.getLeft().getRowType().getFieldNames()
            );
            // Gives the correlation name, followed by the required left-side columns when there
            // are any, for example "<name>: DEPTNO".
            details.correlation = correlate.getCorrelationId().getName() + (requiredFields == null ? "" : ": " + requiredFields);
        } else if (relNode instanceof Window window) {
            details.operation = "Window";
            // For windows, the expression count holds the number of window groups.
            details.expressionCount = window.groups.size();
            details.flags = window.getConstants().isEmpty() ? null : "Constants: " + window.getConstants().size();
        }

        return details;
    }

    /**
     * Left key i is paired with right key i, and each index is resolved against its own side's row
     * type. With left fields [ID, DEPT], right fields [DEPTNO, NAME] and keys [1]/[0], the result
     * is "DEPT=DEPTNO". When there are no equality keys, the result is null.
     */
    private static String summarizeJoinKeys(Join join) {
        JoinInfo info = join.analyzeCondition();
        List<String> leftFields = join.getLeft().getRowType().getFieldNames();
        List<String> rightFields = join.getRight().getRowType().getFieldNames();
        List<String> pairs = new ArrayList<>();
        for (int i = 0; i < info.leftKeys.size(); i++) {
            pairs.add(fieldName(leftFields, info.leftKeys.get(i)) + "=" + fieldName(rightFields, info.rightKeys.get(i)));
        }
        return summarizeValues(pairs);
    }

    private static String summarizeOrdering(Sort sort) {
        List<String> inputFields = sort.getInput().getRowType().getFieldNames();
        List<String> ordering = new ArrayList<>();
        for (RelFieldCollation collation : sort.getCollation().getFieldCollations()) {
            // fullString appends the direction and null ordering to the field name.
            ordering.add(fieldName(inputFields, collation.getFieldIndex()) + " " + collation.fullString());
        }
        return summarizeValues(ordering);
    }

    private static String summarizeUpdates(TableModify modify) {
        List<String> columns = modify.getUpdateColumnList();
        List<RexNode> expressions = modify.getSourceExpressionList();
        // The column and expression lists can be null, for instance for operations other than
        // update, and then no projection is reported.
        if (columns == null || expressions == null) {
            return null;
        }
        List<String> updates = new ArrayList<>();
        // Stops at the shorter list, so a mismatch in sizes never indexes past either list.
        for (int i = 0; i < Math.min(columns.size(), expressions.size()); i++) {
            updates.add(columns.get(i) + "=" + expressions.get(i));
        }
        return summarizeValues(updates);
    }

    private static String summarizeFields(List<Integer> indexes, List<String> fields) {
        List<String> names = new ArrayList<>();
        for (int index : indexes) {
            names.add(fieldName(fields, index));
        }
        return summarizeValues(names);
    }

    /**
     * An empty list gives null, which keeps the matching property absent. Otherwise the first
     * SUMMARY_LIMIT items are joined with ", ". For example, [a, b] gives "a, b".
     */
    private static String summarizeValues(List<?> values) {
        if (values.isEmpty()) {
            return null;
        }
        int count = Math.min(values.size(), SUMMARY_LIMIT);
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (!result.isEmpty()) {
                result.append(", ");
            }
            result.append(values.get(i));
        }
        if (values.size() > count) {
            result.append(" (+").append(values.size() - count).append(" more)");
        }
        return result.toString();
    }

    private static String fieldName(List<String> fields, int index) {
        // An index outside the field list prints as "$" plus the index. For example, index 7 with
        // five fields gives "$7".
        return index >= 0 && index < fields.size() ? fields.get(index) : "$" + index;
    }

    private static String stringValue(Object value) {
        return value == null ? null : value.toString();
    }

    private static void addNotNull(List<String> values, String value) {
        if (value != null) {
            values.add(value);
        }
    }

    private static Double getEstimatedRows(RelMetadataQuery metadataQuery, RelNode relNode) {
        // Metadata handlers may throw. Any RuntimeException becomes an unknown row count, so
        // building the plan tree does not fail.
        try {
            Double rows = metadataQuery.getRowCount(relNode);
            return rows == null ? null : finite(rows);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static CostMetrics getCost(RelMetadataQuery metadataQuery, RelNode relNode, boolean cumulative) {
        try {
            RelOptCost cost = cumulative
                ? metadataQuery.getCumulativeCost(relNode)
                : metadataQuery.getNonCumulativeCost(relNode);
            // An infinite total cost is treated as unknown rather than shown.
            if (cost == null || cost.isInfinite()) {
                return null;
            }
            // Each component is checked on its own, so a NaN CPU figure becomes null while rows
            // and I/O stay.
            return new CostMetrics(finite(cost.getRows()), finite(cost.getCpu()), finite(cost.getIo()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Turns NaN and infinities into null and boxes every other value unchanged.
     */
    private static Double finite(double value) {
        return Double.isFinite(value) ? value : null;
    }

    private static final class NodeDetails {
        private String operation;
        private String condition;
        private String projection;
        private String grouping;
        private String aggregates;
        private String joinKeys;
        private String ordering;
        private String offset;
        private String fetch;
        private String flags;
        private String correlation;
        private Integer tupleCount;
        private Integer expressionCount;
    }

    private record CostMetrics(Double rows, Double cpu, Double io) {
        /**
         * Returns the first non-null of rows, CPU and I/O, or null when all three are null.
         */
        private Double primary() {
            if (rows != null) {
                return rows;
            }
            if (cpu != null) {
                return cpu;
            }
            return io;
        }
    }
}
