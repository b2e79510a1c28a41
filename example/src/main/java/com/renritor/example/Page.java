/*
 * Shows a connection settings page in a resizable SWT dialog against a connection container built
 * from the command-line settings, then prints the saved configuration as name=value lines on OK or
 * "Cancelled" otherwise. The dialog is both the pages' site and their wizard container, so the
 * pages see a stub wizard, the main page as the current page, and a synchronous run with a null
 * progress monitor. createDialogArea gathers the main page and any pages it provides into tabs,
 * attaches each one to this site and loads its settings. okPressed saves every tab back into the
 * container before closing. The OK button is enabled only while every tab, and any auth panel made
 * through createAuthModelConfigurator, reports complete.
 */
package com.renritor.example;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.access.DBAAuthModel;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.ui.IDialogPageProvider;
import org.jkiss.dbeaver.ui.IObjectPropertyConfigurator;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.IConnectionWizard;
import org.jkiss.dbeaver.ui.dialogs.connection.ConnectionPageAbstract;
import org.jkiss.dbeaver.ui.dialogs.connection.IConnectionPageSite;

/**
 * The {@code page} verb: the host's connection dialog. Opens a connection page (and the extra pages
 * it provides, as tabs) on the k=v connection, loads its settings; on OK saves them and prints
 * the configuration as k=v lines.
 */
final class Page extends Dialog implements IConnectionPageSite, IWizardContainer {

    /**
     * The main page, titled "Main" among the tabs; it is always reported as the current page, and
     * only its error or message reaches the label.
     */
    private final ConnectionPageAbstract page;
    private final DBPDataSourceContainer container;
    /**
     * Filled by createDialogArea with the main page first, then the pages it provides; okPressed
     * saves them in this same order.
     */
    private final List<ConnectionPageAbstract> pages = new ArrayList<>();
    /**
     * True when the settings carry no "name" key, and returned by isNew.
     */
    private final boolean newConnection;
    private final Wizard wizard = new ConnectionWizard();
    /**
     * Null until createDialogArea runs; updateMessage does nothing while it is null.
     */
    private Label message;
    /**
     * Set by createAuthModelConfigurator; while it is null, updateButtons does not check any auth
     * panel.
     */
    private IObjectPropertyConfigurator<DBAAuthModel<?>, DBPDataSourceContainer> authPanel;

    private Page(Shell shell, ConnectionPageAbstract page, DBPDataSourceContainer container, boolean newConnection) {
        super(shell);
        this.page = page;
        this.container = container;
        this.newConnection = newConnection;
        // Makes the stub wizard report this dialog as its container, so a page that goes through
        // its wizard reaches the same site.
        wizard.setContainer(this);
    }

    static void page(Main.Args args) throws Exception {
        Object created = Main.create(args.className());
        DBPDataSourceContainer container = Main.container(args, null);
        // A class that is not itself a connection page must be a property configurator, or this
        // cast throws ClassCastException; it is then wrapped so it can sit in a tab like any other
        // page.
        ConnectionPageAbstract page = created instanceof ConnectionPageAbstract connectionPage ? connectionPage
            : new PanelPage((IObjectPropertyConfigurator<?, ?>) created, container);
        Display display = Display.getDefault();
        // open() blocks until the dialog closes, and only an OK press returns Window.OK.
        if (new Page(new Shell(display), page, container, !args.settings().containsKey("name")).open() == Window.OK) {
            DBPConnectionConfiguration configuration = container.getConnectionConfiguration();
            // Insertion order fixes the output order: the plain fields first, then the handler,
            // provider, property and auth groups. A key that is written twice keeps its first
            // position but takes the later value.
            Map<String, String> saved = new LinkedHashMap<>();
            saved.put("host", configuration.getHostName());
            saved.put("port", configuration.getHostPort());
            saved.put("server", configuration.getServerName());
            saved.put("database", configuration.getDatabaseName());
            saved.put("url", configuration.getUrl());
            saved.put("user", configuration.getUserName());
            saved.put("password", configuration.getUserPassword());
            saved.put("auth", configuration.getAuthModelId());
            // Properties of every handler share the "handler." prefix, so a name used by two
            // handlers prints once, with the last handler's value.
            configuration.getHandlers().forEach(handler -> handler.getProperties()
                .forEach((name, value) -> saved.put("handler." + name, String.valueOf(value))));
            configuration.getProviderProperties().forEach((name, value) -> saved.put("provider." + name, value));
            configuration.getProperties().forEach((name, value) -> saved.put("prop." + name, value));
            configuration.getAuthProperties().forEach((name, value) -> saved.put("auth." + name, value));
            saved.forEach((name, value) -> {
                // Unset fields, for example a connection with no password, print no line at all
                // instead of "password=null".
                if (value != null) {
                    System.out.println(name + "=" + value);
                }
            });
        } else {
            System.out.println("Cancelled");
        }
        // Reached after both OK and cancel, once the dialog has closed.
        display.dispose();
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        // The window title is the page's simple class name, so a wrapped panel shows "PanelPage".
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
                // Each provided page must be a ConnectionPageAbstract, or this cast throws
                // ClassCastException.
                pages.add((ConnectionPageAbstract) extra);
            }
        }
        for (ConnectionPageAbstract each : pages) {
            // The site is set before createControl, because PanelPage's change callback calls
            // site.updateButtons.
            each.setSite(this);
            each.createControl(tabs);
            TabItem tab = new TabItem(tabs, SWT.NONE);
            tab.setText(each == page ? "Main" : each.getTitle());
            tab.setControl(each.getControl());
            // Settings are loaded only after the control exists, so the values land in widgets
            // that are already built.
            each.loadSettings();
        }
        // The filter sits on the whole display, so a Modify event from any widget in any tab
        // re-checks the OK button without a listener on each widget.
        area.getDisplay().addFilter(SWT.Modify, event -> updateButtons());
        message = new Label(area, SWT.WRAP);
        message.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        // Runs after super has created the OK button, so the button starts out enabled or disabled
        // according to the loaded settings.
        updateButtons();
    }

    @Override
    protected void okPressed() {
        for (ConnectionPageAbstract each : pages) {
            // Every tab writes into the container before super closes the dialog with the OK
            // return code; PanelPage ignores this argument and writes to its own settings target.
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
        // getButton returns null until the button bar exists, for example when a Modify event
        // fires while the tabs are still being built.
        Button ok = getButton(IDialogConstants.OK_ID);
        if (ok != null) {
            ok.setEnabled(pages.stream().allMatch(ConnectionPageAbstract::isComplete) && (authPanel == null || authPanel.isComplete()));
        }
    }

    /** A connection without a name is a new one; a saved connection has its name. */
    @Override
    public boolean isNew() {
        return newConnection;
    }

    @Override
    public IWizard getWizard() {
        return wizard;
    }

    @Override
    public IWizardPage getCurrentPage() {
        // Always the main page, whichever tab is selected.
        return page;
    }

    /** Shows the page's error or message under the tabs. */
    @Override
    public void updateMessage() {
        if (message == null) {
            return;
        }
        // An error takes precedence over a plain message; when neither is set, the label is
        // cleared.
        String text = page.getErrorMessage() != null ? page.getErrorMessage() : page.getMessage();
        message.setText(text == null ? "" : text);
        // The label wraps, so the layout is redone to let it take the height the new text needs.
        message.getParent().layout(true, true);
    }

    /**
     * These three are no-ops: every page is already visible as a tab, and the window title stays
     * the page class name.
     */
    @Override
    public void showPage(IWizardPage wizardPage) {
    }

    @Override
    public void updateTitleBar() {
    }

    @Override
    public void updateWindowTitle() {
    }

    @Override
    public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable) throws InvocationTargetException, InterruptedException {
        // The runnable runs at once on the calling thread, whatever fork and cancelable say, and
        // its progress and cancel requests go nowhere.
        runnable.run(new NullProgressMonitor());
    }

    /** The wizard of the connection dialog; no driver stands in for the connection's own. */
    private static final class ConnectionWizard extends Wizard implements IConnectionWizard {

        @Override
        public Object getDriverSubstitution() {
            return null;
        }

        @Override
        public boolean performFinish() {
            // Finishing always succeeds; the saving itself happens in okPressed.
            return true;
        }
    }

    /** The settings panel registered for the auth model in auth-models.properties (the host's registry); OK asks it too. */
    @Override
    @SuppressWarnings("unchecked")
    public IObjectPropertyConfigurator<DBAAuthModel<?>, DBPDataSourceContainer> createAuthModelConfigurator(String authModelId) {
        try (InputStream in = Page.class.getResourceAsStream("/auth-models.properties")) {
            Properties registry = new Properties();
            registry.load(in);
            // A null id, or an id with no entry in the registry, yields null, which also clears
            // authPanel so that OK stops waiting on an earlier panel.
            String panel = authModelId == null ? null : registry.getProperty(authModelId);
            return authPanel = panel == null ? null : (IObjectPropertyConfigurator<DBAAuthModel<?>, DBPDataSourceContainer>) Main.create(panel);
        } catch (IOException | ReflectiveOperationException e) {
            // Load and reflection failures come back wrapped in IllegalStateException, an
            // unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A settings panel opened on its own, as a tab of the dialog: an auth model's panel edits the
     * connection, a network handler's panel (SSL...) the connection's handler settings.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static final class PanelPage extends ConnectionPageAbstract {

        // Held as a raw type so that loadSettings and saveSettings can take either a container or
        // a handler configuration.
        private final IObjectPropertyConfigurator panel;
        // The single object this panel loads from and saves to: the first handler configuration or
        // the container.
        private final Object settings;

        PanelPage(IObjectPropertyConfigurator<?, ?> panel, DBPDataSourceContainer container) {
            this.panel = panel;
            List<DBWHandlerConfiguration> handlers = container.getConnectionConfiguration().getHandlers();
            // A panel counts as a handler panel when it has a public loadSettings method whose
            // first parameter is a DBWHandlerConfiguration.
            boolean handlerPanel = Arrays.stream(panel.getClass().getMethods())
                .anyMatch(m -> m.getName().equals("loadSettings") && m.getParameterTypes()[0] == DBWHandlerConfiguration.class);
            if (handlerPanel && handlers.isEmpty()) {
                // When the connection has no handler, one with id "ssl" is appended to the list
                // that getHandlers returns, so the panel has something to edit.
                handlers.add(new DBWHandlerConfiguration("ssl", true));
            }
            // When several handlers exist, only the first one is edited.
            this.settings = handlerPanel ? handlers.getFirst() : container;
        }

        @Override
        public void createControl(Composite parent) {
            Composite composite = UIUtils.createComposite(parent, 2);
            // Every change in the panel re-checks the dialog's OK button through the site, which
            // the dialog sets before calling createControl.
            panel.createControl(composite, null, (Runnable) () -> site.updateButtons());
            setControl(composite);
        }

        @Override
        public boolean isComplete() {
            return panel.isComplete();
        }

        @Override
        public void loadSettings() {
            panel.loadSettings(settings);
        }

        @Override
        public void saveSettings(DBPDataSourceContainer dataSource) {
            // The dataSource argument is ignored; the saving goes to the object chosen in the
            // constructor.
            panel.saveSettings(settings);
        }
    }
}
