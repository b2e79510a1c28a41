// Stand-in for the host platform: helpers that build labelled SWT controls on grid layouts.
package org.jkiss.dbeaver.ui;

import java.lang.reflect.Proxy;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

public final class UIUtils {

    private UIUtils() {
    }

    public static Composite createComposite(Composite parent, int columns) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(columns, false));
        return composite;
    }

    public static Composite createTitledComposite(Composite parent, String title, int columns, int gridStyle) {
        return createControlGroup(parent, title, columns, gridStyle, SWT.DEFAULT);
    }

    public static Group createControlGroup(Composite parent, String title, int columns, int gridStyle, int widthHint) {
        Group group = new Group(parent, SWT.NONE);
        group.setText(title);
        group.setLayout(new GridLayout(columns, false));
        GridData gd = new GridData(gridStyle);
        if (widthHint > 0) {
            gd.widthHint = widthHint;
        }
        group.setLayoutData(gd);
        return group;
    }

    public static Label createControlLabel(Composite parent, String text) {
        Label label = new Label(parent, SWT.NONE);
        label.setText(text);
        return label;
    }

    public static Combo createLabelCombo(Composite parent, String label, int style) {
        return createLabelCombo(parent, label, null, style);
    }

    public static Combo createLabelCombo(Composite parent, String label, String toolTip, int style) {
        createControlLabel(parent, label).setToolTipText(toolTip);
        Combo combo = new Combo(parent, style | SWT.BORDER);
        combo.setToolTipText(toolTip);
        return combo;
    }

    public static Button createCheckbox(Composite parent, String label, String toolTip, boolean checked, int horizontalSpan) {
        Button button = new Button(parent, SWT.CHECK);
        button.setText(label);
        button.setToolTipText(toolTip);
        button.setSelection(checked);
        GridData gd = new GridData();
        gd.horizontalSpan = horizontalSpan;
        button.setLayoutData(gd);
        return button;
    }

    private static IWorkbenchWindow workbenchWindow;

    /** The workbench window: a hidden shell with one page, on which the editors open. */
    public static synchronized IWorkbenchWindow getActiveWorkbenchWindow() {
        if (workbenchWindow == null) {
            Shell shell = new Shell(Display.getDefault());
            workbenchWindow = standIn(IWorkbenchWindow.class, Map.of("getShell", shell,
                "getActivePage", standIn(IWorkbenchPage.class, Map.of())));
        }
        return workbenchWindow;
    }

    public static void asyncExec(Runnable runnable) {
        Display.getDefault().asyncExec(runnable);
    }

    /** An object of the interface whose methods give the answers named. */
    private static <T> T standIn(Class<T> type, Map<String, Object> answers) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) ->
            switch (method.getName()) {
                case "equals" -> proxy == args[0];
                case "hashCode" -> System.identityHashCode(proxy);
                case "toString" -> type.getSimpleName();
                default -> answers.get(method.getName());
            }));
    }
}
