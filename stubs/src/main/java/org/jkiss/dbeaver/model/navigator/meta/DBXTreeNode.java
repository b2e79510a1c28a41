// Stand-in for the host platform: how the navigator shows objects of one type. Without the
// registry's plugin.xml, each @Association getter of the type that takes nothing or the progress
// monitor alone is one folder (an item) under it.
package org.jkiss.dbeaver.model.navigator.meta;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.meta.Association;
import org.jkiss.dbeaver.model.navigator.DBNNode;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class DBXTreeNode {

    private final Class<?> type;
    private final String label;

    public DBXTreeNode(Class<?> type, String label) {
        this.type = type;
        this.label = label;
    }

    public List<DBXTreeNode> getChildren(DBNNode parent) {
        return Arrays.stream(type.getMethods())
            .filter(method -> method.isAnnotationPresent(Association.class) && !method.isBridge())
            .filter(method -> method.getParameterCount() == 0
                || method.getParameterCount() == 1 && method.getParameterTypes()[0] == DBRProgressMonitor.class)
            .sorted(Comparator.comparing(Method::getName))
            .map(method -> (DBXTreeNode) new DBXTreeItem(method))
            .toList();
    }

    public String getChildrenTypeLabel(DBPDataSource dataSource, String locale) {
        return label;
    }
}
