/*
 * Builds and drives a connection wizard page that connects through ODBC, either by a named data
 * source or by naming an installed driver directly. A single observable strategy drives the two
 * radio buttons and the visibility of the two selector rows, and it triggers validation whenever
 * it changes. loadSettings restores the mode and custom properties from the connection
 * configuration and then starts two background jobs that fill the data-source and driver lists;
 * saveSettings writes the active selection and the properties back. validate and isComplete share
 * getSelectionErrorMessage, so the page stays incomplete until the entered text appears in a
 * fetched list. createControl must run before loadSettings, because loadSettings uses the controls
 * it builds.
 */
package com.renritor.db.ui.views;

import com.renritor.db.odbc.OdbcConnectionProperties;
import com.renritor.db.ui.internal.OdbcUIMessages;
import com.renritor.jdbc.odbc.JdbcOdbcUtils;

import java.util.function.Consumer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.runtime.AbstractJob;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.ui.BaseThemeSettings;
import org.jkiss.dbeaver.ui.IDialogPageProvider;
import org.jkiss.dbeaver.ui.ShellUtils;
import org.jkiss.dbeaver.ui.UIIcon;
import org.jkiss.dbeaver.ui.UIStyles;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.IConnectionWizard;
import org.jkiss.dbeaver.ui.dialogs.connection.ConnectionPageWithAuth;
import org.jkiss.dbeaver.ui.forms.UIAlignX;
import org.jkiss.dbeaver.ui.forms.UIGrowX;
import org.jkiss.dbeaver.ui.forms.UIObservable;
import org.jkiss.dbeaver.ui.forms.UIObservables;
import org.jkiss.dbeaver.ui.forms.UIPanelBuilder;
import org.jkiss.dbeaver.utils.GeneralUtils;
import org.jkiss.dbeaver.utils.HelpUtils;
import org.jkiss.dbeaver.utils.RuntimeUtils;
import org.jkiss.utils.ArrayUtils;
import org.jkiss.utils.CommonUtils;

public class OdbcConnectionPage extends ConnectionPageWithAuth implements IDialogPageProvider {

    /**
     * DSN picks a configured data source by name; DRIVER names a driver directly and is stored as
     * mode "manual".
     */
    private enum Strategy { DSN, DRIVER }

    /**
     * Starts at DSN; loadSettings then sets it from the saved mode.
     */
    private final UIObservable<Strategy> strategy = UIObservable.of(Strategy.DSN);
    /**
     * These widgets are assigned by the factory methods called while the panel is built and stay
     * null until createControl runs.
     */
    private Combo dsnCombo;
    private Combo driverCombo;
    private ToolItem refreshDsnItem;
    private ToolItem refreshDriversItem;
    private OdbcPropertiesControl propertiesControl;

    @Override
    public void createControl(Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        createConnectionPanel(composite);
        createAuthPanel(composite, 1);
        // Registered after the connection panel exists, so every later strategy switch, including
        // the two set calls in loadSettings, runs validate.
        strategy.addChangeListener((oldValue, newValue) -> validate());
        createDriverPanel(composite);

        // The help link appears only when no driver substitution is active; with a substitution,
        // its controls go into the mode row instead.
        if (getSite().getWizard() instanceof IConnectionWizard w) {
            if (w.getDriverSubstitution() == null) {
                UIUtils.createLabelSeparator(composite, SWT.HORIZONTAL);
                UIUtils.createInfoLink(composite, OdbcUIMessages.page_connection_usage_tip, () -> {
                    ShellUtils.launchProgram(HelpUtils.getHelpExternalReference(
                        "ODBC-JDBC-Driver",
                        "making-existing-dbeaver-connections-use-odbc-driver")
                    );
                });
            }
        }

        setControl(composite);
    }

    //////////////////////////////////////////////
    // Connection panel

    private void createConnectionPanel(Composite parent) {
        final Control panel = UIPanelBuilder.build(parent, pb -> pb
            .grow(UIGrowX.ALWAYS).align(UIAlignX.FILL)
            .row(rb -> rb.titledPanel(OdbcUIMessages.page_connection_title, buildConnectionPanel()))
        );
        // Fills the width but keeps its natural height, anchored to the top of the page.
        panel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        // Recursive re-layout so the rows just built get their sizes.
        parent.layout(true, true);
    }

    private Control createPropertiesControl(@NotNull Composite parent) {
        // validate is passed as the change callback, so edits in the property table refresh the
        // page message and buttons.
        propertiesControl = new OdbcPropertiesControl(parent, this::validate);
        return propertiesControl;
    }

    private Control createDataSourcesCombo(@NotNull Composite parent) {
        // Editable drop-down: the user may type a name that is not listed, which validation then
        // rejects.
        dsnCombo = new Combo(parent, SWT.DROP_DOWN);
        dsnCombo.setToolTipText(OdbcUIMessages.page_connection_dataSource_tooltip);
        // Validation is queued to run later on the UI thread rather than inside the modify event
        // itself.
        dsnCombo.addModifyListener(e -> UIUtils.asyncExec(this::validate));
        return dsnCombo;
    }

    private Control createDataSourcesToolBar(@NotNull Composite parent) {
        ToolBar toolBar = new ToolBar(parent, SWT.HORIZONTAL);
        refreshDsnItem = UIUtils.createToolItem(
            toolBar,
            OdbcUIMessages.page_connection_datasource_refresh,
            UIIcon.REFRESH,
            SelectionListener.widgetSelectedAdapter(e -> refreshDataSources()));
        contributeExternalToolItem(toolBar);
        return toolBar;
    }

    private Control createDriversCombo(@NotNull Composite parent) {
        // Read-only, unlike the data-source combo, so the user can only pick a listed driver.
        driverCombo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
        driverCombo.addModifyListener(e -> UIUtils.asyncExec(this::validate));
        return driverCombo;
    }

    private Control createDriversToolBar(@NotNull Composite parent) {
        ToolBar toolBar = new ToolBar(parent, SWT.HORIZONTAL);
        refreshDriversItem = UIUtils.createToolItem(
            toolBar,
            OdbcUIMessages.page_connection_manual_driver_refresh,
            UIIcon.REFRESH,
            SelectionListener.widgetSelectedAdapter(e -> refreshDrivers()));
        contributeExternalToolItem(toolBar);
        return toolBar;
    }

    private void contributeExternalToolItem(ToolBar toolBar) {
        // Only on Windows does the toolbar get an extra button that launches odbcad32, the ODBC
        // Data Source Administrator, to create or edit entries.
        if (RuntimeUtils.isWindows()) {
            UIUtils.createToolItem(
                toolBar,
                OdbcUIMessages.page_connection_datasource_hint,
                UIIcon.CONFIGURATION,
                SelectionListener.widgetSelectedAdapter(e -> ShellUtils.launchProgram("odbcad32")));
        }
    }

    private Consumer<? super UIPanelBuilder> buildConnectionPanel() {
        // Two booleans derived from strategy; the radio buttons and the visibility of the matching
        // selector row bind to them, so only the row for the current mode is shown.
        final UIObservable<Boolean> useDataSource = UIObservables.equals(strategy, Strategy.DSN);
        final UIObservable<Boolean> useDriver = UIObservables.equals(strategy, Strategy.DRIVER);
        final DBPConnectionConfiguration configuration = getSite().getActiveDataSource().getConnectionConfiguration();
        // The properties section opens expanded for a new connection or when saved properties
        // exist; editing a connection with no saved properties opens it collapsed.
        final boolean expandProperties = getSite().isNew() || !OdbcConnectionProperties.load(configuration).isEmpty();

        return pb -> pb
            .grow(UIGrowX.ALWAYS).align(UIAlignX.FILL)
            .row(rb -> rb.panel(pb1 -> pb1
                .grow(UIGrowX.ALWAYS).align(UIAlignX.FILL)
                .row(OdbcUIMessages.page_connection_mode, row -> {
                    row.radioButton(OdbcUIMessages.page_connection_datasource, useDataSource);
                    row.radioButton(OdbcUIMessages.page_connection_manual, useDriver);
                    final IWizard wizard = getSite().getWizard();
                    // With a driver substitution active, a spacer pushes its controls to the right
                    // end of the mode row.
                    if (wizard instanceof IConnectionWizard w && w.getDriverSubstitution() != null) {
                        row.horizontalSpacer();
                        row.control(this::createDriverSubstitutionControls);
                    }
                })))
            .row(OdbcUIMessages.page_connection_datasource_datasource, rb -> rb
                .visible(useDataSource)
                .control(this::createDataSourcesCombo, cb -> cb.grow(UIGrowX.ALWAYS).align(UIAlignX.FILL))
                .control(this::createDataSourcesToolBar))
            .row(OdbcUIMessages.page_connection_manual_driver, rb -> rb
                .visible(useDriver)
                .control(this::createDriversCombo, cb -> cb.grow(UIGrowX.ALWAYS).align(UIAlignX.FILL))
                .control(this::createDriversToolBar))
            .row(rb -> rb.expandablePanel(
                OdbcUIMessages.page_connection_properties,
                expandProperties,
                control -> {
                    // Expandable-panel callback: the shell is resized and laid out again so the
                    // 400x200 property table fits.
                    final Shell shell = control.getShell();
                    UIUtils.resizeShell(shell);
                    shell.layout(true, true);
                },
                pb1 -> pb1
                    .grow(UIGrowX.ALWAYS).align(UIAlignX.FILL)
                    .row(rb1 -> rb1
                        .control(this::createPropertiesControl,
                            cb -> cb.hint(400, 200).grow(UIGrowX.ALWAYS).align(UIAlignX.FILL))
                    )
            ));
    }

    @Override
    public void loadSettings() {
        final DBPConnectionConfiguration configuration = site.getActiveDataSource().getConnectionConfiguration();
        // Any value other than "manual", including a missing property, selects DSN mode.
        final String connectionMode = configuration.getProviderProperty("odbc-connection-mode");
        // Set the other value first so that change listeners always fire
        if ("manual".equals(connectionMode)) {
            strategy.set(Strategy.DSN);
            strategy.set(Strategy.DRIVER);
        } else {
            strategy.set(Strategy.DRIVER);
            strategy.set(Strategy.DSN);
        }

        // Properties are loaded at once, while the combo texts are set only later, when the
        // refresh jobs complete.
        propertiesControl.loadProperties(OdbcConnectionProperties.load(configuration));

        // Both refreshes are asynchronous, so this returns before the lists are filled; until the
        // first refresh succeeds the combos have no items and validation reports the selection as
        // not valid.
        refreshDataSources();
        refreshDrivers();

        super.loadSettings();
    }

    @Override
    public void saveSettings(DBPDataSourceContainer dataSource) {
        final DBPConnectionConfiguration configuration = dataSource.getConnectionConfiguration();
        // Only the active mode's selection key is written; the other mode's key keeps its previous
        // value in the configuration.
        if (strategy.get() == Strategy.DSN) {
            configuration.setProviderProperty("odbc-connection-mode", "dsn");
            configuration.setProviderProperty("odbc-dsn", dsnCombo.getText());
        } else {
            configuration.setProviderProperty("odbc-connection-mode", "manual");
            // The driver is stored by its description, the same text shown in the combo.
            configuration.setProviderProperty("odbc-driver", driverCombo.getText());
        }
        // Custom properties are saved in both modes.
        OdbcConnectionProperties.save(configuration, propertiesControl.saveProperties());
        super.saveSettings(dataSource);
    }

    @Override
    public boolean isComplete() {
        // The null check comes first, so this is false before createControl; after that the page
        // also needs the inherited checks, a listed selection and valid properties.
        return propertiesControl != null
            && super.isComplete()
            && getSelectionErrorMessage() == null
            && propertiesControl.getErrorMessage() == null;
    }

    @Override
    public IDialogPage[] getDialogPages(boolean extrasOnly, boolean forceCreate) {
        // No extra dialog pages are contributed.
        return new IDialogPage[0];
    }

    //////////////////////////////////////////////
    // DATASOURCE

    private void refreshDataSources() {
        // The combo and its refresh button stay disabled until the job finishes, so this button
        // cannot start a second refresh meanwhile.
        dsnCombo.setEnabled(false);
        refreshDsnItem.setEnabled(false);
        // One-element array lets the job hand its list to the completion listener, since locals
        // captured by inner classes must be effectively final.
        final JdbcOdbcUtils.DataSourceInfo[][] result = new JdbcOdbcUtils.DataSourceInfo[1][];
        final AbstractJob job = new AbstractJob(OdbcUIMessages.page_connection_datasource_refresh) {
            @Override
            protected IStatus run(DBRProgressMonitor monitor) {
                try {
                    monitor.beginTask(OdbcUIMessages.page_connection_datasource_refresh, 1);
                    // Runs off the UI thread; any exception becomes an error status carrying the
                    // refresh error message instead of propagating.
                    result[0] = JdbcOdbcUtils.listDataSources(JdbcOdbcUtils.DataSourceType.ALL);
                    return Status.OK_STATUS;
                } catch (Exception e) {
                    return GeneralUtils.makeExceptionStatus(
                        OdbcUIMessages.page_connection_datasource_refresh_error_message,
                        e);
                } finally {
                    monitor.done();
                }
            }
        };
        // The listener runs when the job is done and moves to the UI thread with syncExec before
        // touching widgets.
        job.addJobChangeListener(IJobChangeListener.onDone(event -> UIUtils.syncExec(() -> {
            // Identity comparison works because run returns the OK_STATUS constant itself; on an
            // error status the old items and text are kept.
            if (event.getResult() == Status.OK_STATUS) {
                final DBPConnectionConfiguration configuration =
                    site.getActiveDataSource().getConnectionConfiguration();
                // Selection priority: text already in the combo, then the saved odbc-dsn, then the
                // database name. For example, with an empty combo and no saved DSN, a database
                // name "sales" gives "sales", which passes validation only if a DSN of that name
                // is listed.
                String selection = dsnCombo.getText();
                if (CommonUtils.isEmpty(selection)) {
                    selection = configuration.getProviderProperty("odbc-dsn");
                    if (CommonUtils.isEmpty(selection)) {
                        selection = configuration.getDatabaseName();
                    }
                }
                dsnCombo.removeAll();
                for (JdbcOdbcUtils.DataSourceInfo info : result[0]) {
                    dsnCombo.add(info.getName());
                }
                dsnCombo.setText(CommonUtils.notEmpty(selection));
                // Fires selection listeners as well, so listeners waiting for a picked item react
                // to this programmatic update too.
                dsnCombo.notifyListeners(SWT.Selection, new Event());
            }
            // Re-enabled after both success and failure.
            dsnCombo.setEnabled(true);
            refreshDsnItem.setEnabled(true);

        })));
        job.schedule();
    }

    //////////////////////////////////////////////
    // DRIVER

    private void refreshDrivers() {
        driverCombo.setEnabled(false);
        refreshDriversItem.setEnabled(false);
        final JdbcOdbcUtils.DriverInfo[][] result = new JdbcOdbcUtils.DriverInfo[1][];
        final AbstractJob job = new AbstractJob(OdbcUIMessages.page_connection_manual_driver_refresh) {

            @Override
            protected IStatus run(DBRProgressMonitor monitor) {
                try {
                    monitor.beginTask(OdbcUIMessages.page_connection_manual_driver_refresh, 1);
                    // Same pattern as the data-source refresh: a failure becomes an error status
                    // carrying the driver refresh error message.
                    result[0] = JdbcOdbcUtils.listDrivers();
                    return Status.OK_STATUS;
                } catch (Exception e) {
                    return GeneralUtils.makeExceptionStatus(
                        OdbcUIMessages.page_connection_manual_driver_refresh_error_message,
                        e);
                } finally {
                    monitor.done();
                }
            }
        };
        job.addJobChangeListener(IJobChangeListener.onDone(event -> UIUtils.syncExec(() -> {
            if (event.getResult() == Status.OK_STATUS) {
                final DBPConnectionConfiguration configuration =
                    site.getActiveDataSource().getConnectionConfiguration();
                String selection = driverCombo.getText();
                if (CommonUtils.isEmpty(selection)) {
                    selection = configuration.getProviderProperty("odbc-driver");
                    if (CommonUtils.isEmpty(selection)) {
                        // The driver fallback chain ends with the server name rather than the
                        // database name.
                        selection = configuration.getServerName();
                    }
                }
                driverCombo.removeAll();
                for (JdbcOdbcUtils.DriverInfo info : result[0]) {
                    // Items are driver descriptions, matching what saveSettings stores under
                    // odbc-driver.
                    driverCombo.add(info.getDescription());
                }
                driverCombo.setText(CommonUtils.notEmpty(selection));
                driverCombo.notifyListeners(SWT.Selection, new Event());
            }
            driverCombo.setEnabled(true);
            refreshDriversItem.setEnabled(true);
        })));
        job.schedule();
    }


    //////////////////////////////////////////////
    // Validation

    public void validate() {
        // Listeners can fire before the page is built or after it is disposed; both cases are
        // ignored.
        if (propertiesControl == null || propertiesControl.isDisposed()) {
            return;
        }
        final IWizard wizard = site.getWizard();
        final IWizardPage currentPage = wizard.getContainer().getCurrentPage();
        DialogPage dialogPage = null;
        // Colours and messages are set only when the wizard's current page is a DialogPage; the
        // container message and buttons are refreshed either way.
        if (currentPage instanceof DialogPage) {
            dialogPage = (DialogPage) currentPage;
        }
        if (dialogPage != null) {
            final String selectionError = getSelectionErrorMessage();
            final Combo activeCombo = strategy.get() == Strategy.DSN ? dsnCombo : driverCombo;
            // Both combos are reset first so a combo from the previously active mode does not stay
            // red after a switch.
            dsnCombo.setBackground(UIStyles.getDefaultTextBackground());
            driverCombo.setBackground(UIStyles.getDefaultTextBackground());
            if (selectionError != null) {
                activeCombo.setBackground(BaseThemeSettings.instance.colorError);
            }
            // A selection error takes priority over a property error; when both are null, the
            // error message is cleared.
            dialogPage.setMessage(
                selectionError == null ? propertiesControl.getErrorMessage() : selectionError,
                DialogPage.ERROR);
        }

        wizard.getContainer().updateMessage();
        getSite().updateButtons();
    }

    private String getSelectionErrorMessage() {
        // In DSN mode a blank text is reported first; otherwise the text must match a listed item.
        // For example, with items A and B, typing C gives the not-valid message.
        if (strategy.get() == Strategy.DSN) {
            if (dsnCombo.getText().isBlank()) {
                return OdbcUIMessages.page_connection_validation_odbc_not_specified;
            }
            if (!ArrayUtils.contains(dsnCombo.getItems(), dsnCombo.getText())) {
                return OdbcUIMessages.page_connection_validation_odbc_not_valid;
            }
        } else {
            // Driver mode has no separate blank check, so an empty text falls through to this list
            // check.
            if (!ArrayUtils.contains(driverCombo.getItems(), driverCombo.getText())) {
                return OdbcUIMessages.page_connection_validation_driver_not_valid;
            }
        }

        // null means the current selection is acceptable.
        return null;
    }

}
