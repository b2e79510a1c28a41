/*
 * Connects to the container, gets a query planner, and obtains a plan either by deserializing a
 * file or by planning the query given after "--" in a meta session. It prints the node tree with
 * two spaces of indent per level, optionally serializes the plan to a file, and always disconnects
 * in a finally block. A planner=CLASS setting builds that class reflectively around the data
 * source; otherwise the data source is adapted to a planner.
 */
package com.renritor.example;

import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Map;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.plan.DBCPlan;
import org.jkiss.dbeaver.model.exec.plan.DBCPlanNode;
import org.jkiss.dbeaver.model.exec.plan.DBCPlanNodeKind;
import org.jkiss.dbeaver.model.exec.plan.DBCQueryPlanner;
import org.jkiss.dbeaver.model.exec.plan.DBCQueryPlannerConfiguration;
import org.jkiss.dbeaver.model.impl.plan.AbstractExecutionPlanSerializer;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCDataSource;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;

/**
 * {@code plan CLASS k=v... [planner=PLANNER] [load=FILE] [save=FILE] -- QUERY}: prints the plan tree that the
 * planner the registry binds to the data source (or else the one the data source gives) makes for the query,
 * or the one saved in a file; saves it.
 */
final class Plan {

    private Plan() {
    }

    static void run(Main.Args args) throws Exception {
        DataSourceDescriptor container = Main.container(args);
        DBPDataSource dataSource = container.connect(Main.MONITOR);
        try {
            // Without planner=, the data source must be a JDBCDataSource, or the cast throws
            // ClassCastException.
            DBCQueryPlanner planner = args.settings().containsKey("planner") ? planner(args.settings().get("planner"), dataSource)
                : ((JDBCDataSource) dataSource).getAdapter(DBCQueryPlanner.class);
            String load = args.settings().get("load");
            String save = args.settings().get("save");
            DBCPlan plan;
            // When load= is given, the plan comes from the file and the query text is not planned.
            if (load != null) {
                try (Reader reader = Files.newBufferedReader(Path.of(load))) {
                    // Both loading and saving need the planner to be an
                    // AbstractExecutionPlanSerializer.
                    plan = ((AbstractExecutionPlanSerializer) planner).deserialize(reader);
                }
            } else {
                try (DBCSession session = DBUtils.openMetaSession(Main.MONITOR, (DBSObject) dataSource, "Plan")) {
                    plan = planner.planQueryExecution(session, args.tail(), new DBCQueryPlannerConfiguration());
                }
            }
            System.out.println("plan of " + plan.getQueryString());
            // Top-level nodes get two spaces of indent, and each deeper level adds two more.
            print(plan.getPlanNodes(Map.of()), "  ");
            if (save != null) {
                try (Writer writer = Files.newBufferedWriter(Path.of(save))) {
                    ((AbstractExecutionPlanSerializer) planner).serialize(writer, plan);
                }
                System.out.println("saved to " + save);
            }
        } finally {
            container.disconnect();
        }
    }

    /** The planner class made for the data source, as the host's registry binds it. */
    private static DBCQueryPlanner planner(String className, DBPDataSource dataSource) throws ReflectiveOperationException {
        // The first public constructor that takes exactly one parameter accepting this data source
        // wins; getConstructors returns them in no particular order, so which of several matches
        // is used is not fixed.
        for (Constructor<?> constructor : Class.forName(className).getConstructors()) {
            if (constructor.getParameterCount() == 1 && constructor.getParameterTypes()[0].isInstance(dataSource)) {
                return (DBCQueryPlanner) constructor.newInstance(dataSource);
            }
        }
        // Reached when no such constructor exists.
        throw new NoSuchMethodException(className + " takes no " + dataSource.getClass().getName());
    }

    private static void print(Collection<? extends DBCPlanNode> nodes, String indent) throws Exception {
        for (DBCPlanNode node : nodes) {
            // Nodes of the DEFAULT kind print no kind prefix; every other kind prints its name
            // followed by a space.
            String kind = node.getNodeKind() == DBCPlanNodeKind.DEFAULT ? "" : node.getNodeKind() + " ";
            System.out.println(indent + kind + node.getNodeName() + " " + node.getNodeType() + Main.properties(node));
            print(node.getNested(), indent + "  ");
        }
    }
}
