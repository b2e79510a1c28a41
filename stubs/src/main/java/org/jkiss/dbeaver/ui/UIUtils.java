// Stand-in for the host platform: helpers that build labelled SWT controls on grid layouts.
package org.jkiss.dbeaver.ui;

import java.lang.reflect.Proxy;
import java.util.Locale;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.runtime.DBRRunnableContext;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;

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
            // Unlike the host, which returns the running workbench's active window, this builds
            // one proxy window on a new, never opened shell the first time and returns that same
            // window on every later call.
            workbenchWindow = standIn(IWorkbenchWindow.class, Map.of("getShell", shell,
                "getActivePage", standIn(IWorkbenchPage.class, Map.of())));
        }
        return workbenchWindow;
    }

    /** An object of the interface whose methods give the answers named. */
    private static <T> T standIn(Class<T> type, Map<String, Object> answers) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) ->
            switch (method.getName()) {
                case "equals" -> proxy == args[0];
                case "hashCode" -> System.identityHashCode(proxy);
                case "toString" -> type.getSimpleName();
                // Methods not named in the map answer null, so one with a primitive return type
                // throws NullPointerException, as a dynamic proxy does when its handler returns
                // null for such a method.
                default -> answers.get(method.getName());
            }));
    }

    public static Button createRadioButton(Composite parent, String label, Object data, SelectionListener listener) {
        Button button = new Button(parent, SWT.RADIO);
        button.setText(label);
        button.setData(data);
        button.addSelectionListener(listener);
        return button;
    }

    public static Text createLabelText(Composite parent, String label, String value) {
        return createLabelText(parent, label, value, SWT.BORDER);
    }

    public static Text createLabelText(Composite parent, String label, String value, int style) {
        createControlLabel(parent, label);
        Text text = new Text(parent, style);
        text.setText(value == null ? "" : value);
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return text;
    }

    public static void setDefaultTextControlWidthHint(Control control) {
        if (control.getLayoutData() instanceof GridData gd) {
            gd.widthHint = 300;
        }
    }

    public static Label createEmptyLabel(Composite parent, int horizontalSpan, int verticalSpan) {
        Label label = new Label(parent, SWT.NONE);
        label.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, horizontalSpan, verticalSpan));
        return label;
    }

    public static Label createLabel(Composite parent, String text) {
        return createControlLabel(parent, text);
    }

    public static int getFontHeight(Font font) {
        return font.getFontData()[0].getHeight();
    }

    /** Lets only digits be typed. */
    public static VerifyListener getIntegerVerifyListener(Locale locale) {
        return e -> e.doit = e.text.chars().allMatch(Character::isDigit);
    }

    /** Shows or hides the control, and takes it out of its grid while hidden. */
    public static void setControlVisible(Control control, boolean visible) {
        control.setVisible(visible);
        if (control.getLayoutData() instanceof GridData gd) {
            gd.exclude = !visible;
        }
    }

    public static boolean confirmAction(Shell shell, String title, String question) {
        return MessageDialog.openQuestion(shell, title, question);
    }

    public static boolean confirmAction(Shell shell, String title, String question, DBPImage image) {
        return confirmAction(shell, title, question);
    }

    /** A shared toolbar image: none here, the action shows its text. */
    public static ImageDescriptor getShardImageDescriptor(String id) {
        return null;
    }

    public static Shell getActiveWorkbenchShell() {
        // Unlike the host, which returns the shell of the workbench window, this returns the
        // display's active shell, which is null when none of the application's shells has the
        // focus.
        return Display.getDefault().getActiveShell();
    }

    public static Spinner createLabelSpinner(Composite parent, String label, String toolTip, int value, int minimum, int maximum) {
        createControlLabel(parent, label).setToolTipText(toolTip);
        Spinner spinner = new Spinner(parent, SWT.BORDER);
        spinner.setToolTipText(toolTip);
        spinner.setMinimum(minimum);
        spinner.setMaximum(maximum);
        spinner.setSelection(value);
        return spinner;
    }

    public static Font makeBoldFont(Font font) {
        FontData[] data = font.getFontData();
        for (FontData each : data) {
            each.setStyle(each.getStyle() | SWT.BOLD);
        }
        return new Font(font.getDevice(), data);
    }

    public static Label createLabelSeparator(Composite parent, int style) {
        Label separator = new Label(parent, SWT.SEPARATOR | style);
        separator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return separator;
    }

    /** A link whose text runs the action when clicked. */
    public static Link createInfoLink(Composite parent, String text, Runnable action) {
        Link link = new Link(parent, SWT.NONE);
        link.setText(text);
        link.addListener(SWT.Selection, event -> action.run());
        return link;
    }

    public static Label createInfoLabel(Composite parent, String text) {
        return createLabel(parent, text);
    }

    public static void asyncExec(Runnable runnable) {
        Display.getDefault().asyncExec(runnable);
    }

    /** Runs tasks at once in the calling thread, with a monitor that is never cancelled. */
    public static DBRRunnableContext getDefaultRunnableContext() {
        return (fork, cancelable, runnable) -> runnable.run(new VoidProgressMonitor());
    }

    public static void syncExec(Runnable runnable) {
        Display.getDefault().syncExec(runnable);
    }

    /** Fits the shell to its content, never smaller than it is. */
    public static void resizeShell(Shell shell) {
        Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        Point current = shell.getSize();
        shell.setSize(Math.max(size.x, current.x), Math.max(size.y, current.y));
    }

    /** A tool item named by its text (its icon is the host's). */
    public static ToolItem createToolItem(ToolBar toolBar, String text, DBPImage icon, SelectionListener listener) {
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setText(text);
        item.setToolTipText(text);
        item.addSelectionListener(listener);
        return item;
    }

    public static Button createPushButton(Composite parent, String label, String toolTip, DBPImage icon, SelectionListener listener) {
        Button button = new Button(parent, SWT.PUSH);
        // The icon is ignored, so the button shows only text, unlike the host, which puts the icon
        // on the button; a null label shows the tooltip instead.
        button.setText(label == null ? toolTip : label);
        button.setToolTipText(toolTip);
        button.addSelectionListener(listener);
        return button;
    }

    public static Button createCheckbox(Composite parent, boolean checked) {
        Button button = new Button(parent, SWT.CHECK);
        button.setSelection(checked);
        return button;
    }

    public static Text createLabelText(Composite parent, String label, String value, int style, Object layoutData) {
        Text text = createLabelText(parent, label, value, style);
        text.setLayoutData(layoutData);
        return text;
    }

    /** No browser here: the URL the host would open is printed. */
    public static void openWebBrowser(String url) {
        System.out.println("Open in browser: " + url);
    }
}
