// Stand-in for the host platform: opens an object's editor. The stand-in editor is a window with one
// tab per folder of the object (its @Association getters), each a table of the children, their
// name and their @Property values; it starts on the folder asked for and prints what that folder
// shows. A value that adapts to a hyperlink is a link, which Enter or a double click on its row
// follows (the first row with a link starts selected).
package org.jkiss.dbeaver.ui.navigator.actions;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.navigator.DBNDatabaseNode;
import org.jkiss.dbeaver.model.navigator.DBNNode;
import org.jkiss.dbeaver.model.navigator.meta.DBXTreeItem;
import org.jkiss.dbeaver.model.navigator.meta.DBXTreeNode;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public final class NavigatorHandlerObjectOpen {

    private NavigatorHandlerObjectOpen() {
    }

    /**
     * The defaultPageId, attributes and activate arguments are not used here, and the editor is a
     * separate window that writes to standard output. The platform's handler instead opens the
     * object's editor inside the given workbench window.
     */
    public static void openEntityEditor(DBNNode node, String defaultPageId, String defaultFolderId, Map<String, Object> attributes,
                                        IWorkbenchWindow window, boolean activate) {
        DBSObject object = ((DBNDatabaseNode) node).getObject();
        Shell shell = new Shell(window.getShell(), SWT.SHELL_TRIM);
        shell.setText(object.getName());
        shell.setLayout(new FillLayout());
        shell.addListener(SWT.Traverse, event -> {
            if (event.detail == SWT.TRAVERSE_ESCAPE) {
                shell.close();
            }
        });
        TabFolder folders = new TabFolder(shell, SWT.TOP);
        for (DBXTreeNode child : ((DBNDatabaseNode) node).getMeta().getChildren(node)) {
            String label = child.getChildrenTypeLabel(object.getDataSource(), null);
            TabItem tab = new TabItem(folders, SWT.NONE);
            tab.setText(label);
            List<String> lines = new ArrayList<>();
            tab.setControl(table(folders, children((DBXTreeItem) child, object), lines));
            if (label.equals(defaultFolderId) || defaultFolderId == null && folders.getItemCount() == 1) {
                folders.setSelection(tab);
                System.out.println("Editor " + object.getName() + " (" + object.getClass().getSimpleName() + "), " + label + ":");
                lines.forEach(line -> System.out.println("  " + line));
            }
        }
        shell.setSize(800, 400);
        shell.open();
    }

    private static Collection<?> children(DBXTreeItem item, DBSObject object) {
        try {
            Method getter = item.getGetter();
            Object children = getter.getParameterCount() == 0 ? getter.invoke(object) : getter.invoke(object, new VoidProgressMonitor());
            return children instanceof Collection<?> collection ? collection : List.of();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read " + item.getPropertyName(), e.getCause() == null ? e : e.getCause());
        }
    }

    /** The children in rows, their property values in columns; each row is also added to lines. */
    private static Table table(Composite parent, Collection<?> children, List<String> lines) {
        Table table = new Table(parent, SWT.FULL_SELECTION | SWT.BORDER);
        table.setHeaderVisible(true);
        List<Method> getters = children.isEmpty() ? List.of() : Arrays.stream(children.iterator().next().getClass().getMethods())
            .filter(method -> (method.isAnnotationPresent(Property.class) || method.getName().equals("getName")) && method.getParameterCount() == 0)
            .sorted(Comparator.comparingInt(method -> method.isAnnotationPresent(Property.class) ? method.getAnnotation(Property.class).order() : 0))
            .toList();
        for (Method getter : getters) {
            String name = getter.isAnnotationPresent(Property.class) ? getter.getAnnotation(Property.class).name() : "";
            new TableColumn(table, SWT.NONE).setText(name.isEmpty() ? getter.getName().replaceFirst("^(get|is)", "") : name);
        }
        for (Object child : children) {
            TableItem item = new TableItem(table, SWT.NONE);
            StringJoiner line = new StringJoiner(" | ");
            for (int column = 0; column < getters.size(); column++) {
                Object value;
                try {
                    value = getters.get(column).invoke(child);
                } catch (ReflectiveOperationException e) {
                    value = e.getCause();
                }
                item.setText(column, String.valueOf(value));
                IHyperlink link = value == null ? null : Adapters.adapt(value, IHyperlink.class);
                if (link != null) {
                    item.setData(link);
                    item.setForeground(column, table.getDisplay().getSystemColor(SWT.COLOR_LINK_FOREGROUND));
                }
                line.add(value + (link != null ? " [link]" : ""));
            }
            lines.add(line.toString());
        }
        table.addListener(SWT.DefaultSelection, event -> {
            if (event.item.getData() instanceof IHyperlink link) {
                link.open();
            }
        });
        Arrays.stream(table.getItems()).filter(item -> item.getData() != null).findFirst().ifPresent(table::setSelection);
        Arrays.stream(table.getColumns()).forEach(TableColumn::pack);
        return table;
    }
}
