package com.renritor.example;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISources;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.navigator.DBNDatabaseNode;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;

/**
 * {@code handler CLASS k=v... command=HANDLER -- PATH}: runs the command handler with the navigator node of the
 * object reached by the path as the selection, as the host's menus do; what it opens, opens in a window.
 */
final class Handler {

    private Handler() {
    }

    static void run(Main.Args args) throws Exception {
        AbstractHandler handler = (AbstractHandler) Main.create(args.settings().get("command"));
        DataSourceDescriptor container = Main.container(args);
        DBPDataSource dataSource = container.connect(Main.MONITOR);
        Display display = Display.getDefault();
        try {
            EvaluationContext context = new EvaluationContext(null, new Object());
            context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME,
                new StructuredSelection(new DBNDatabaseNode((DBSObject) Main.find(dataSource, args.tail()))));
            context.addVariable(ISources.ACTIVE_SHELL_NAME, new Shell(display));
            handler.execute(new ExecutionEvent(null, Map.of(), null, context));
        } finally {
            container.disconnect();
            display.dispose();
        }
    }
}
