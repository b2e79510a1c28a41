/*
 * Lets the user roll a Cloudflare D1 database back to an earlier bookmark, either by looking one
 * up for a chosen local date and time or by typing a bookmark directly. The constructor builds the
 * list of databases, create loads the selected database's current bookmark, and the radio buttons
 * switch between the date panel and the bookmark panel. A date lookup stores a RecoveryPoint, and
 * the restore button asks for confirmation before restoring. Every remote call goes through
 * runOperation, which sets the shared busy flag and calls updateButtons before and after.
 * updateButtons recomputes all enablement from selectedCatalog, resolvedPoint, busy and the mode.
 */
package com.renritor.db.cloudflare.d1.ui.views;

import com.renritor.db.cloudflare.d1.model.CloudflareD1TimeTravel;
import com.renritor.db.cloudflare.d1.ui.internal.CloudflareD1UIMessages;

import java.lang.reflect.InvocationTargetException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.cloudflare.d1.model.CloudflareD1Catalog;
import org.jkiss.dbeaver.ext.generic.model.GenericCatalog;
import org.jkiss.dbeaver.model.DBIcon;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.ui.DBeaverIcons;
import org.jkiss.dbeaver.ui.UIIcon;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.BaseTitleDialog;

public class CloudflareD1TimeTravelDialog extends BaseTitleDialog {
    /**
     * Offset from CLIENT_ID so buttonPressed can tell the restore button apart from the standard
     * dialog buttons.
     */
    private static final int RESTORE_ID = IDialogConstants.CLIENT_ID + 1;
    private static final DBIcon LOGO = new DBIcon("platform:/plugin/com.renritor.db.cloudflare.d1.ui/icons/cloudflare-logo.svg");
    private static final DBIcon DATABASE_ICON = new DBIcon("platform:/plugin/org.jkiss.dbeaver.ext.cloudflare.d1/icons/cloudflare-d1.svg");
    /**
     * Backs the database combo: items are added in this list's order, so a combo selection index
     * is used directly as an index here.
     */
    private final List<CloudflareD1Catalog> catalogs = new ArrayList<>();
    /**
     * Captured once and used both to turn the picker values into an instant and to show the UTC
     * offset.
     */
    private final ZoneId timeZone = ZoneId.systemDefault();

    /**
     * Changes when the combo selection changes; operations copy it to a local first so the
     * background call uses the catalog that was chosen when it started.
     */
    private CloudflareD1Catalog selectedCatalog;
    private Combo databaseSelector;
    private Text currentBookmark;
    private Button copyCurrent;
    private Button dateMode;
    private Button bookmarkMode;
    private Composite dateControls;
    private Composite bookmarkControls;
    private DateTime date;
    private DateTime time;
    private Text zone;
    private Text bookmarkInput;
    private Button findBookmark;
    private Label lookupReview;
    private Composite overwriteWarning;
    /**
     * Last bookmark found in date mode, stored with the database id and instant it was found for,
     * so recoveryBookmark can discard it once either no longer matches.
     */
    private RecoveryPoint resolvedPoint;
    /**
     * True while runOperation is running; updateButtons disables every input and button while it
     * is set.
     */
    private boolean busy;

    public CloudflareD1TimeTravelDialog(@NotNull Shell parentShell, @NotNull CloudflareD1Catalog catalog) {
        super(parentShell, DATABASE_ICON);
        selectedCatalog = catalog;
        // Only persisted D1 catalogs of the same data source are offered; a null list leaves just
        // the catalog passed in.
        final List<GenericCatalog> available = catalog.getDataSource().getCatalogs();
        if (available != null) {
            for (GenericCatalog candidate : available) {
                if (candidate instanceof CloudflareD1Catalog d1 && d1.isPersisted()) {
                    catalogs.add(d1);
                }
            }
        }
        // The passed catalog is appended only if no listed catalog has the same database id, so
        // the combo can always select it without showing a duplicate.
        if (catalogs.stream().noneMatch(existing ->
                existing.requireDatabaseId().equals(catalog.requireDatabaseId()))) {
            catalogs.add(catalog);
        }
    }

    @Override
    protected void configureShell(@NotNull Shell shell) {
        super.configureShell(shell);
        shell.setText(CloudflareD1UIMessages.restore_title);
    }

    @Override
    protected Point getInitialSize() {
        final Point size = super.getInitialSize();
        // Keeps the default width but makes the height at least 270 dialog units, leaving room for
        // the panels and the wrapped help text.
        return new Point(size.x, Math.max(size.y, convertVerticalDLUsToPixels(270)));
    }

    @Override
    public void create() {
        super.create();
        setTitle(CloudflareD1UIMessages.restore_heading);
        // On a read-only connection only the message changes here; restore is also blocked in
        // updateButtons and in buttonPressed.
        setMessage(selectedCatalog.getDataSource().getContainer().isConnectionReadOnly()
                ? CloudflareD1UIMessages.restore_readonly
                : CloudflareD1UIMessages.restore_subtitle);
        setTitleImage(DBeaverIcons.getImage(LOGO));
        // Deferred so the lookup starts once the dialog is built and shown rather than inside
        // create; it is skipped if the shell was closed in the meantime.
        UIUtils.asyncExec(() -> {
            if (getShell() != null && !getShell().isDisposed()) {
                loadCurrentBookmark();
            }
        });
    }

    @Override
    protected Composite createDialogArea(Composite parent) {
        final Composite area = super.createDialogArea(parent);
        final Composite group = new Composite(area, SWT.NONE);
        // Three columns: field label, field, and a trailing cell used by the copy button; rows
        // that need the full width span all three.
        final GridLayout layout = new GridLayout(3, false);
        layout.marginWidth = convertHorizontalDLUsToPixels(7);
        layout.marginHeight = convertVerticalDLUsToPixels(7);
        layout.verticalSpacing = convertVerticalDLUsToPixels(6);
        group.setLayout(layout);
        final GridData groupData = new GridData(SWT.FILL, SWT.FILL, true, true);
        groupData.widthHint = convertHorizontalDLUsToPixels(380);
        group.setLayoutData(groupData);
        createCurrentStateControls(group);
        createRecoveryPointControls(group);
        createOverwriteWarning(group);
        // Must run after every control exists, because it reads both radios and hides whichever
        // panel is not selected.
        updateMode();
        return area;
    }

    private void createCurrentStateControls(Composite parent) {
        createFieldLabel(parent, CloudflareD1UIMessages.restore_database);
        final Composite selector = new Composite(parent, SWT.NONE);
        selector.setLayout(new GridLayout(2, false));
        selector.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        final Label icon = new Label(selector, SWT.NONE);
        icon.setImage(DBeaverIcons.getImage(DATABASE_ICON));
        databaseSelector = new Combo(selector, SWT.DROP_DOWN | SWT.READ_ONLY);
        databaseSelector.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        databaseSelector.setVisibleItemCount(15);
        // Selects the entry whose database id matches the initially selected catalog, comparing by
        // id rather than by object identity.
        for (int index = 0; index < catalogs.size(); index++) {
            final CloudflareD1Catalog catalog = catalogs.get(index);
            databaseSelector.add(catalog.getName());
            if (catalog.requireDatabaseId().equals(selectedCatalog.requireDatabaseId())) {
                databaseSelector.select(index);
            }
        }
        // Switching database discards any resolved point and both bookmark fields, because a
        // bookmark belongs to one database, and then reloads the current bookmark for the new one.
        databaseSelector.addListener(SWT.Selection, event -> {
            selectedCatalog = catalogs.get(databaseSelector.getSelectionIndex());
            invalidateRecoveryPoint();
            bookmarkInput.setText("");
            currentBookmark.setText("");
            loadCurrentBookmark();
        });

        createFieldLabel(parent, CloudflareD1UIMessages.restore_current_bookmark);
        currentBookmark = new Text(parent, SWT.BORDER | SWT.READ_ONLY);
        currentBookmark.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        copyCurrent = new Button(parent, SWT.PUSH);
        copyCurrent.setImage(DBeaverIcons.getImage(UIIcon.COPY));
        copyCurrent.setToolTipText(CloudflareD1UIMessages.restore_copy);
        copyCurrent.setEnabled(false);
        copyCurrent.addListener(SWT.Selection, event -> copyCurrentBookmark());

        // Empty cell in the label column so the help text lines up under the field.
        new Label(parent, SWT.NONE);
        createHelp(parent, CloudflareD1UIMessages.restore_current_help, 2);
    }

    private void createRecoveryPointControls(Composite parent) {
        final Composite heading = new Composite(parent, SWT.NONE);
        final GridLayout headingLayout = new GridLayout(2, false);
        headingLayout.marginWidth = 0;
        headingLayout.marginHeight = convertVerticalDLUsToPixels(8);
        heading.setLayout(headingLayout);
        heading.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        final Label title = new Label(heading, SWT.NONE);
        title.setText(CloudflareD1UIMessages.restore_recovery_point);
        // The bold font is a new resource, so the dispose listener releases it together with the
        // label.
        final Font boldFont = UIUtils.makeBoldFont(title.getFont());
        title.setFont(boldFont);
        title.addDisposeListener(event -> boldFont.dispose());
        final Label line = new Label(heading, SWT.HORIZONTAL | SWT.SEPARATOR);
        line.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        createFieldLabel(parent, CloudflareD1UIMessages.restore_by);
        final Composite modes = new Composite(parent, SWT.NONE);
        final GridLayout modesLayout = new GridLayout(2, false);
        modesLayout.marginWidth = 0;
        modesLayout.marginHeight = 0;
        modes.setLayout(modesLayout);
        modes.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        dateMode = new Button(modes, SWT.RADIO);
        dateMode.setText(CloudflareD1UIMessages.restore_by_datetime);
        dateMode.setSelection(true);
        bookmarkMode = new Button(modes, SWT.RADIO);
        bookmarkMode.setText(CloudflareD1UIMessages.restore_by_bookmark);
        // A radio fires Selection on both the button being cleared and the button being set;
        // checking getSelection makes updateMode run once per switch.
        dateMode.addListener(SWT.Selection, event -> {
            if (dateMode.getSelection()) {
                updateMode();
            }
        });
        bookmarkMode.addListener(SWT.Selection, event -> {
            if (bookmarkMode.getSelection()) {
                updateMode();
            }
        });

        dateControls = createModePanel(parent);
        createFieldLabel(dateControls, CloudflareD1UIMessages.restore_date);
        date = new DateTime(dateControls, SWT.DATE | SWT.MEDIUM | SWT.DROP_DOWN);
        date.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        createFieldLabel(dateControls, CloudflareD1UIMessages.restore_time);
        time = new DateTime(dateControls, SWT.TIME | SWT.MEDIUM);
        time.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        createFieldLabel(dateControls, CloudflareD1UIMessages.restore_timezone);
        zone = new Text(dateControls, SWT.BORDER | SWT.READ_ONLY);
        zone.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        new Label(dateControls, SWT.NONE);
        findBookmark = new Button(dateControls, SWT.PUSH);
        findBookmark.setText(CloudflareD1UIMessages.restore_find);
        findBookmark.addListener(SWT.Selection, event -> findRecoveryPoint());
        new Label(dateControls, SWT.NONE);
        // Starts empty; findRecoveryPoint fills it with the found timestamp and bookmark, and
        // buttonPressed reuses that text in its dialogs.
        lookupReview = createHelp(dateControls, "", 1);
        // Any change to the date or time drops the resolved point, since it was found for a
        // different instant.
        date.addListener(SWT.Selection, event -> invalidateRecoveryPoint());
        time.addListener(SWT.Selection, event -> invalidateRecoveryPoint());

        bookmarkControls = createModePanel(parent);
        createFieldLabel(bookmarkControls, CloudflareD1UIMessages.restore_bookmark);
        bookmarkInput = new Text(bookmarkControls, SWT.BORDER);
        bookmarkInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // recoveryBookmark reads this field directly, so each edit clears the error and
        // re-evaluates whether restore can be enabled.
        bookmarkInput.addModifyListener(event -> {
            setErrorMessage(null);
            updateButtons();
        });
        new Label(bookmarkControls, SWT.NONE);
        createHelp(bookmarkControls, CloudflareD1UIMessages.restore_bookmark_help, 1);
    }

    private Composite createModePanel(Composite parent) {
        final Composite panel = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = convertVerticalDLUsToPixels(6);
        panel.setLayout(layout);
        // Spans all three columns of the outer grid and lays out its own label and field in two
        // columns.
        panel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));
        return panel;
    }

    private void createOverwriteWarning(Composite parent) {
        overwriteWarning = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        overwriteWarning.setLayout(layout);
        final GridData data = new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1);
        data.verticalIndent = convertVerticalDLUsToPixels(8);
        overwriteWarning.setLayoutData(data);
        final Label icon = new Label(overwriteWarning, SWT.NONE);
        icon.setImage(getShell().getDisplay().getSystemImage(SWT.ICON_WARNING));
        icon.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        // Visibility is set by updateButtons: the warning shows in bookmark mode or once a date
        // lookup has found a point.
        createHelp(overwriteWarning, CloudflareD1UIMessages.restore_warning, 1);
    }

    private void createFieldLabel(Composite parent, String text) {
        final Label label = new Label(parent, SWT.NONE);
        label.setText(text);
        final GridData data = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        data.widthHint = convertHorizontalDLUsToPixels(85);
        label.setLayoutData(data);
    }

    private Label createHelp(Composite parent, String text, int span) {
        final Label label = new Label(parent, SWT.WRAP);
        label.setText(text);
        final GridData data = new GridData(SWT.FILL, SWT.TOP, true, false, span, 1);
        data.widthHint = convertHorizontalDLUsToPixels(260);
        label.setLayoutData(data);
        return label;
    }

    private void updateMode() {
        // Resets the same state as invalidateRecoveryPoint, then shows only the panel for the
        // selected mode.
        setErrorMessage(null);
        resolvedPoint = null;
        lookupReview.setText("");
        UIUtils.setControlVisible(dateControls, dateMode.getSelection());
        UIUtils.setControlVisible(bookmarkControls, bookmarkMode.getSelection());
        updateButtons();
        // The whole tree is laid out again so the grid reflects the panels whose visibility just
        // changed.
        dateControls.getParent().layout(true, true);
    }

    private void invalidateRecoveryPoint() {
        setErrorMessage(null);
        resolvedPoint = null;
        lookupReview.setText("");
        updateButtons();
    }

    // Returns null when the chosen local time does not exist in the system time zone (e.g. a DST gap)
    private Instant requestedTime() {
        // SWT DateTime months are zero-based, so March reads as 2 and becomes 3 here.
        final LocalDateTime value = LocalDateTime.of(date.getYear(), date.getMonth() + 1, date.getDay(),
                time.getHours(), time.getMinutes(), time.getSeconds());
        // The list is empty in a daylight-saving gap and holds two offsets in an overlap; getFirst
        // takes the offset in force before the transition. For example, 01:30 on a day a zone
        // moves from +02:00 to +01:00 resolves with +02:00, giving 23:30 UTC of the day before.
        final List<ZoneOffset> offsets = timeZone.getRules().getValidOffsets(value);
        return offsets.isEmpty() ? null : value.toInstant(offsets.getFirst());
    }

    private void loadCurrentBookmark() {
        // Placeholder shown while loading; copy stays disabled so the placeholder text can never
        // be copied.
        currentBookmark.setText(CloudflareD1UIMessages.restore_current_loading);
        copyCurrent.setEnabled(false);
        final CloudflareD1Catalog catalog = selectedCatalog;
        final String value = runOperation(CloudflareD1UIMessages.restore_lookup_task,
                monitor -> CloudflareD1TimeTravel.bookmark(monitor, catalog, null));
        // The dialog may have been closed while the operation ran.
        if (!currentBookmark.isDisposed()) {
            currentBookmark.setText(value == null ? "" : value);
            // A null value means runOperation failed or was cancelled and has already set the
            // error message, so the field is cleared and the tooltip offers the retry text.
            currentBookmark.setToolTipText(value == null
                    ? CloudflareD1UIMessages.restore_current_retry
                    : value);
            copyCurrent.setEnabled(value != null && !value.isBlank());
        }
    }

    private void findRecoveryPoint() {
        final Instant requested = requestedTime();
        // Re-checks the condition used to enable the find button, because the instant is
        // recomputed from the pickers and compared with the clock at the moment of the click.
        if (requested == null || requested.isAfter(Instant.now())) {
            setErrorMessage(CloudflareD1UIMessages.restore_error_time);
            return;
        }
        // Clears the old result first so a failed or cancelled lookup leaves no stale point
        // behind.
        invalidateRecoveryPoint();
        final CloudflareD1Catalog catalog = selectedCatalog;
        final String value = runOperation(CloudflareD1UIMessages.restore_lookup_task,
                monitor -> CloudflareD1TimeTravel.bookmark(monitor, catalog, requested));
        // A null or blank result leaves resolvedPoint null, so restore stays disabled in date
        // mode.
        if (value == null || value.isBlank() || lookupReview.isDisposed()) {
            return;
        }
        // Ties the bookmark to the database and instant it was found for; recoveryBookmark checks
        // both before using it.
        resolvedPoint = new RecoveryPoint(catalog.requireDatabaseId(), value, requested);
        lookupReview.setText(NLS.bind(CloudflareD1UIMessages.restore_found,
                CloudflareD1TimeTravel.formatUtcTimestamp(requested), value));
        updateButtons();
        // The review text wraps and may change height, so the panel is laid out again.
        lookupReview.getParent().layout(true, true);
    }

    private void copyCurrentBookmark() {
        // Guards against copying the loading placeholder or an empty field, matching the button's
        // enabled state.
        if (currentBookmark.getText().isBlank() || !copyCurrent.getEnabled()) {
            return;
        }
        // A clipboard is created for each copy and disposed in finally so its native resources are
        // released even if setContents throws.
        final Clipboard clipboard = new Clipboard(getShell().getDisplay());
        try {
            clipboard.setContents(new Object[]{currentBookmark.getText()}, new Transfer[]{TextTransfer.getInstance()});
        } finally {
            clipboard.dispose();
        }
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Cancel is the default button, so pressing Enter never starts a restore.
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true);
        createButton(parent, RESTORE_ID, CloudflareD1UIMessages.restore_action, false);
        // Disables restore right away, because no bookmark is available yet.
        updateButtons();
    }

    private void updateButtons() {
        // Listeners can fire while the dialog area is still being built or after it is disposed,
        // when these controls are missing or unusable.
        if (bookmarkInput == null || overwriteWarning == null || bookmarkInput.isDisposed()) {
            return;
        }
        final Instant requested = requestedTime();
        // The offset is taken at the chosen instant, or now when the local time falls in a gap, so
        // the label follows daylight saving at the selected moment.
        final ZoneOffset offset = timeZone.getRules().getOffset(
                requested == null ? Instant.now() : requested);
        // The id of ZoneOffset.UTC is "Z", so it is written as "+00:00"; other offsets give labels
        // such as "UTC+02:00".
        zone.setText("UTC" + (offset.equals(ZoneOffset.UTC) ? "+00:00" : offset.getId()));
        zone.setToolTipText(timeZone.getId());
        findBookmark.setEnabled(!busy && requested != null && !requested.isAfter(Instant.now()));
        databaseSelector.setEnabled(!busy);
        dateMode.setEnabled(!busy);
        bookmarkMode.setEnabled(!busy);
        date.setEnabled(!busy);
        time.setEnabled(!busy);
        bookmarkInput.setEnabled(!busy);
        // The overwrite warning is shown as soon as a restore could follow: in bookmark mode, or
        // in date mode once a point has been found.
        final boolean showWarning = bookmarkMode.getSelection() || resolvedPoint != null;
        // Layout runs only when visibility actually changes, not on every keystroke that calls
        // this method.
        final boolean relayout = overwriteWarning.getVisible() != showWarning;
        UIUtils.setControlVisible(overwriteWarning, showWarning);
        // getButton returns null until createButtonsForButtonBar has run.
        final Button restore = getButton(RESTORE_ID);
        final boolean readOnly = selectedCatalog.getDataSource().getContainer().isConnectionReadOnly();
        if (restore != null) {
            restore.setEnabled(!busy && !readOnly && recoveryBookmark() != null);
        }
        if (relayout) {
            overwriteWarning.getParent().layout(true, true);
        }
    }

    /**
     * In bookmark mode this returns the trimmed input, or null if it is empty. In date mode it
     * returns the found bookmark only while the database and the requested instant still match;
     * finding a point for 10:00 and then moving the time to 10:05 yields null.
     */
    private String recoveryBookmark() {
        if (bookmarkMode.getSelection()) {
            final String value = bookmarkInput.getText().trim();
            return value.isEmpty() ? null : value;
        }
        return resolvedPoint != null
                && resolvedPoint.databaseId().equals(selectedCatalog.requireDatabaseId())
                && resolvedPoint.requestedTime().equals(requestedTime())
                ? resolvedPoint.bookmark() : null;
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // Every other button, including Cancel, gets the default handling.
        if (buttonId != RESTORE_ID) {
            super.buttonPressed(buttonId);
            return;
        }
        final String target = recoveryBookmark();
        // The guards are checked again because the button's enabled state is only refreshed when
        // updateButtons runs.
        if (busy || target == null || selectedCatalog.getDataSource().getContainer().isConnectionReadOnly()) {
            return;
        }
        final CloudflareD1Catalog catalog = selectedCatalog;
        // In date mode the confirmation repeats the lookup summary; in bookmark mode the time of
        // the bookmark is not known, so a fixed text is used.
        final String review = dateMode.getSelection()
                ? lookupReview.getText()
                : CloudflareD1UIMessages.restore_timestamp_unknown;
        // Shows name, database id, target bookmark and review text; declining returns without any
        // change.
        if (!MessageDialog.openConfirm(getShell(), CloudflareD1UIMessages.restore_confirm_title,
                NLS.bind(CloudflareD1UIMessages.restore_confirm, new Object[]{
                        catalog.getName(), catalog.requireDatabaseId(), target, review
                }))) {
            return;
        }
        // The restore call receives no time, only the chosen bookmark.
        final CloudflareD1TimeTravel.RestoreResult result = runOperation(
                CloudflareD1UIMessages.restore_task,
                monitor -> CloudflareD1TimeTravel.restore(monitor, catalog, null, target));
        // Null means the restore failed or was cancelled; runOperation has already shown why.
        if (result == null) {
            return;
        }
        MessageDialog.openInformation(getShell(), CloudflareD1UIMessages.restore_result_title,
                NLS.bind(CloudflareD1UIMessages.restore_result, new Object[]{
                        result.bookmark(), result.previousBookmark(), review
                }));
        // The dialog stays open after a restore: the lookup state and bookmark input are reset and
        // the current bookmark is loaded again.
        invalidateRecoveryPoint();
        bookmarkInput.setText("");
        loadCurrentBookmark();
    }

    /**
     * Runs the operation forked and cancelable in the default runnable context, with busy set for
     * the duration. It returns null on error or cancellation, so callers cannot tell a failure
     * from an operation that returned null.
     */
    private <T> T runOperation(String title, Operation<T> operation) {
        // Carries the value out of the runnable, which may run on another thread.
        final AtomicReference<T> result = new AtomicReference<>();
        setErrorMessage(null);
        busy = true;
        updateButtons();
        try {
            UIUtils.getDefaultRunnableContext().run(true, true, monitor -> {
                monitor.beginTask(title, 1);
                try {
                    result.set(operation.run(monitor));
                    // Checked after the operation returns, so a result is dropped if the user
                    // cancelled even though the call completed.
                    if (monitor.isCanceled()) {
                        throw new InterruptedException();
                    }
                } catch (DBException e) {
                    // Wrapping the DBException in the checked type that run allows lets the outer
                    // catch show its message as the dialog error.
                    throw new InvocationTargetException(e);
                } finally {
                    monitor.done();
                }
            });
            return result.get();
        } catch (InvocationTargetException e) {
            setErrorMessage(e.getTargetException().getMessage());
            return null;
        } catch (InterruptedException e) {
            setErrorMessage(CloudflareD1UIMessages.restore_cancelled);
            return null;
        } finally {
            // Runs on every outcome, so controls are always enabled again after an error or
            // cancellation.
            busy = false;
            updateButtons();
        }
    }

    @FunctionalInterface
    private interface Operation<T> {
        T run(DBRProgressMonitor monitor) throws DBException;
    }

    /**
     * One found recovery point: the bookmark plus the database id and instant it was looked up
     * for.
     */
    private record RecoveryPoint(String databaseId, String bookmark, Instant requestedTime) {
    }
}
