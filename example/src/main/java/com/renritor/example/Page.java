package com.renritor.example;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.ui.IDialogPageProvider;
import org.jkiss.dbeaver.ui.IObjectPropertyConfigurator;
import org.jkiss.dbeaver.ui.dialogs.connection.ConnectionPageAbstract;
import org.jkiss.dbeaver.ui.dialogs.connection.IConnectionPageSite;

/**
 * The {@code page} verb: the host's connection dialog. Opens a connection page (and the extra pages
 * it provides, as tabs) on the k=v connection, loads its settings; on OK saves them and prints
 * the configuration as k=v lines.
 */
final class Page extends Dialog implements IConnectionPageSite {

    private final ConnectionPageAbstract page;
    private final DBPDataSourceContainer container;
    private final List<ConnectionPageAbstract> pages = new ArrayList<>();

    private Page(Shell shell, ConnectionPageAbstract page, DBPDataSourceContainer container) {
        super(shell);
        this.page = page;
        this.container = container;
    }

    static void page(Main.Args args) throws Exception {
        Object created = Main.create(args.className());
        DBPDataSourceContainer container = Main.container(args, null);
        Display display = Display.getDefault();
        if (created instanceof IObjectPropertyConfigurator<?, ?> configurator) {
            print(new Settings(new Shell(display), configurator, container).open(), container.getConnectionConfiguration());
        } else {
            print(new Page(new Shell(display), (ConnectionPageAbstract) created, container).open(), container.getConnectionConfiguration());
        }
        display.dispose();
    }

    /** On OK, the configuration as k=v lines. */
    static void print(int result, DBPConnectionConfiguration configuration) {
        if (result == Window.OK) {
            Map<String, Object> saved = new LinkedHashMap<>();
            saved.put("host", configuration.getHostName());
            saved.put("port", configuration.getHostPort());
            saved.put("server", configuration.getServerName());
            saved.put("database", configuration.getDatabaseName());
            saved.put("url", configuration.getUrl());
            saved.put("user", configuration.getUserName());
            saved.put("password", configuration.getUserPassword());
            configuration.getProviderProperties().forEach((name, value) -> saved.put("provider." + name, value));
            configuration.getProperties().forEach((name, value) -> saved.put("prop." + name, value));
            configuration.getAuthProperties().forEach((name, value) -> saved.put("auth." + name, value));
            configuration.getHandlers().forEach(handler ->
                handler.getProperties().forEach((name, value) -> saved.put("handler." + name, value)));
            saved.forEach((name, value) -> {
                if (value != null) {
                    System.out.println(name + "=" + value);
                }
            });
        } else {
            System.out.println("Cancelled");
        }
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(page.getClass().getSimpleName());
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        TabFolder tabs = new TabFolder(area, SWT.TOP);
        tabs.setLayoutData(new GridData(GridData.FILL_BOTH));
        pages.add(page);
        if (page instanceof IDialogPageProvider provider) {
            for (IDialogPage extra : provider.getDialogPages(false, true)) {
                pages.add((ConnectionPageAbstract) extra);
            }
        }
        for (ConnectionPageAbstract each : pages) {
            each.setSite(this);
            each.createControl(tabs);
            TabItem tab = new TabItem(tabs, SWT.NONE);
            tab.setText(each == page ? "Main" : each.getTitle());
            tab.setControl(each.getControl());
            each.loadSettings();
        }
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        updateButtons();
    }

    @Override
    protected void okPressed() {
        for (ConnectionPageAbstract each : pages) {
            each.saveSettings(container);
        }
        super.okPressed();
    }

    @Override
    public DBPDataSourceContainer getActiveDataSource() {
        return container;
    }

    @Override
    public void updateButtons() {
        Button ok = getButton(IDialogConstants.OK_ID);
        if (ok != null) {
            ok.setEnabled(pages.stream().allMatch(ConnectionPageAbstract::isComplete));
        }
    }
}
