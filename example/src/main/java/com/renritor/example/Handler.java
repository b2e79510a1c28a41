package com.renritor.example;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISources;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.navigator.DBNDatabaseItem;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.ui.UIUtils;

/**
 * {@code handler CLASS k=v... command=HANDLER [tester=TESTER property=NAME] -- PATH}: runs the command handler with
 * the navigator node of the object reached by the path as the selection, as the host's menus do, if the property
 * tester (the command's enablement) allows; what it opens, opens in a window, until the windows are closed.
 */
final class Handler {

    private Handler() {
    }

    static void run(Main.Args args) throws Exception {
        // The handler is created before connecting, so a wrong command= class fails without
        // opening a connection.
        AbstractHandler handler = (AbstractHandler) Main.create(args.settings().get("command"));
        DataSourceDescriptor container = Main.container(args);
        DBPDataSource dataSource = container.connect(Main.MONITOR);
        Display display = Display.getDefault();
        try {
            DBNDatabaseItem node = new DBNDatabaseItem((DBSObject) Main.find(dataSource, args.tail()));
            String tester = args.settings().get("tester");
            // Without tester= the command always runs. A disabled command still leaves through the
            // finally block, so the connection is closed and the display disposed.
            if (tester != null && !((PropertyTester) Main.create(tester)).test(node, args.settings().get("property"), new Object[0], null)) {
                System.out.println("The command is disabled for " + args.tail());
                return;
            }
            EvaluationContext context = new EvaluationContext(null, new Object());
            context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, new StructuredSelection(node));
            context.addVariable(ISources.ACTIVE_SHELL_NAME, new Shell(display));
            context.addVariable(ISources.ACTIVE_WORKBENCH_WINDOW_NAME, UIUtils.getActiveWorkbenchWindow());
            handler.execute(new ExecutionEvent(null, Map.of(), null, context));
            // Blocks until the windows the handler opened are closed; only after that may the
            // finally block disconnect and dispose the display.
            Workbench.runUntilClosed();
        } finally {
            container.disconnect();
            display.dispose();
        }
    }
}
