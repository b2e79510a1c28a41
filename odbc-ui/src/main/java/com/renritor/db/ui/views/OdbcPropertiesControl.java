/*
 * Keeps an editable two-column table of connection property names and values, backed by a list of
 * mutable Property rows that the viewer shows directly. The constructor wires the cell editors,
 * label providers and Add/Remove buttons. Edits, editor activation and deactivation, and adding or
 * removing rows all call the owner's onChange callback so it can revalidate. loadProperties
 * replaces the rows from a map. saveProperties commits any open editor and returns the rows in
 * order. getErrorMessage checks the names, including name text not yet committed, using the row
 * and column recorded when a cell editor was last requested.
 */
package com.renritor.db.ui.views;

import com.renritor.db.odbc.OdbcConnectionProperties;
import com.renritor.db.ui.internal.OdbcUIMessages;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationListener;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnViewerEditorDeactivationEvent;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.ui.UIIcon;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.CustomComboBoxCellEditor;
import org.jkiss.utils.CommonUtils;

final class OdbcPropertiesControl extends Composite {

    /**
     * Passed as the choices of the name combo editor; the value column has no such list.
     */
    private static final String[] PROPERTY_NAMES = {
        "Server",
        "Port",
        "Database",
        "UID",
        "PWD",
        "ReadOnly",
        "ShowSystemTables"
    };

    /**
     * Rows are changed in place by setValue, so their identity stays stable for the viewer, for
     * removeAll, which falls back to identity equality, and for the editedProperty comparison.
     */
    private static final class Property {
        private String name;
        private String value;

        private Property(@NotNull String name, @NotNull String value) {
            this.name = name;
            this.value = value;
        }
    }

    private final List<Property> properties = new ArrayList<>();

    private final TableViewer viewer;

    private final CustomComboBoxCellEditor nameEditor;

    /**
     * Written by getCellEditor on each editor request and read only by getErrorMessage, together
     * with isCellEditorActive, to find the row whose name is still being typed.
     */
    private Property editedProperty;
    private boolean editingName;

    OdbcPropertiesControl(@NotNull Composite parent, @NotNull Runnable onChange) {
        super(parent, SWT.NONE);

        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);

        final Composite tablePanel = new Composite(this, SWT.NONE);
        final GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true);
        tableData.heightHint = 140;
        tablePanel.setLayoutData(tableData);

        final TableColumnLayout tableLayout = new TableColumnLayout();
        tablePanel.setLayout(tableLayout);

        this.viewer = new TableViewer(
            tablePanel,
            SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
        this.viewer.getTable().setHeaderVisible(true);
        this.viewer.getTable().setLinesVisible(true);
        this.viewer.setContentProvider(ArrayContentProvider.getInstance());

        this.nameEditor = new CustomComboBoxCellEditor(
            this.viewer,
            this.viewer.getTable(),
            PROPERTY_NAMES,
            SWT.DROP_DOWN);
        final TextCellEditor valueEditor = new TextCellEditor(this.viewer.getTable());
        // Masks typed characters; chosen per row in getCellEditor when the row's name is a
        // password property.
        final TextCellEditor passwordEditor = new TextCellEditor(this.viewer.getTable(), SWT.SINGLE | SWT.PASSWORD);

        // Fires on every keystroke in the name combo, before the value is committed, so the owner
        // can revalidate while typing; getErrorMessage then reads the combo's live value.
        this.nameEditor.getControl().addListener(SWT.Modify, event -> onChange.run());
        // These editors are created once and shared by all rows, so the control disposes them
        // together with the table.
        this.viewer.getTable().addDisposeListener(event -> {
            this.nameEditor.dispose();
            valueEditor.dispose();
            passwordEditor.dispose();
        });

        // Column 0 is the name and column 1 the value; nameColumn is captured by the label
        // provider and editing support of each column.
        for (int column = 0; column < 2; column++) {
            final boolean nameColumn = column == 0;
            final TableViewerColumn viewerColumn = new TableViewerColumn(this.viewer, SWT.NONE);
            viewerColumn.getColumn().setText(
                nameColumn
                    ? OdbcUIMessages.page_connection_property_name
                    : OdbcUIMessages.page_connection_property_value);
            tableLayout.setColumnData(
                viewerColumn.getColumn(),
                new ColumnWeightData(nameColumn ? 40 : 60, 100));
            viewerColumn.setLabelProvider(new ColumnLabelProvider() {
                @Override
                public String getText(Object element) {
                    final Property property = (Property) element;
                    if (nameColumn) {
                        return property.name;
                    }
                    // Non-empty password values show as a fixed mask, so the label does not reveal
                    // the value or its length; an empty password shows empty.
                    if (OdbcConnectionProperties.isPassword(property.name)
                        && !property.value.isEmpty()) {
                        return "**********";
                    }
                    return property.value;
                }
            });
            viewerColumn.setEditingSupport(new EditingSupport(this.viewer) {
                @Override
                protected CellEditor getCellEditor(Object element) {
                    // Besides returning the editor, this records which row and column is being
                    // edited for getErrorMessage. The value editor is picked from the row's
                    // current name, so a row named as a password gets the masking editor.
                    OdbcPropertiesControl.this.editedProperty = (Property) element;
                    OdbcPropertiesControl.this.editingName = nameColumn;
                    if (nameColumn) {
                        return OdbcPropertiesControl.this.nameEditor;
                    }
                    return OdbcConnectionProperties.isPassword(OdbcPropertiesControl.this.editedProperty.name)
                        ? passwordEditor
                        : valueEditor;
                }

                @Override
                protected boolean canEdit(Object element) {
                    return true;
                }

                @Override
                protected Object getValue(Object element) {
                    final Property property = (Property) element;
                    return nameColumn ? property.name : property.value;
                }

                @Override
                protected void setValue(Object element, Object value) {
                    final Property property = (Property) element;
                    if (nameColumn) {
                        // Names are trimmed but values are stored exactly as typed, so " Port "
                        // becomes "Port".
                        property.name = CommonUtils.toString(value).trim();
                    } else {
                        property.value = CommonUtils.toString(value);
                    }
                    // Passing null properties refreshes the whole row, so after a rename the value
                    // label is masked or unmasked to match the new name.
                    OdbcPropertiesControl.this.viewer.update(element, null);
                    onChange.run();
                }
            });
        }

        TableViewerEditor.create(
            this.viewer,
            new ColumnViewerEditorActivationStrategy(this.viewer),
            ColumnViewerEditor.TABBING_HORIZONTAL
                | ColumnViewerEditor.TABBING_VERTICAL
                | ColumnViewerEditor.KEYBOARD_ACTIVATION);
        // Notifies the owner when an editor opens, and again after it closes.
        this.viewer.getColumnViewerEditor().addEditorActivationListener(new ColumnViewerEditorActivationListener() {
            @Override
            public void beforeEditorActivated(ColumnViewerEditorActivationEvent event) {
                // Empty
            }

            @Override
            public void afterEditorActivated(ColumnViewerEditorActivationEvent event) {
                onChange.run();
            }

            @Override
            public void beforeEditorDeactivated(ColumnViewerEditorDeactivationEvent event) {
                // Empty
            }

            @Override
            public void afterEditorDeactivated(ColumnViewerEditorDeactivationEvent event) {
                // Deferred until the current UI event work finishes, so validation runs on the
                // settled state. The disposal check covers the control being closed before the
                // runnable executes.
                UIUtils.asyncExec(() -> {
                    if (!OdbcPropertiesControl.this.isDisposed()) {
                        onChange.run();
                    }
                });
            }
        });

        final Composite buttonsPanel = UIUtils.createComposite(this, 3);
        buttonsPanel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        UIUtils.createPushButton(
            buttonsPanel,
            null,
            OdbcUIMessages.page_connection_property_add,
            UIIcon.ROW_ADD,
            SelectionListener.widgetSelectedAdapter(event -> {
                // Commits any open edit first, so it is not lost when the list changes. The new
                // row has an empty name, which getErrorMessage reports as invalid until the user
                // types one; editElement opens the name cell straight away.
                this.viewer.applyEditorValue();
                final Property property = new Property("", "");
                this.properties.add(property);
                this.viewer.refresh();
                this.viewer.setSelection(new StructuredSelection(property), true);
                this.viewer.editElement(property, 0);
                onChange.run();
            }));
        final Button remove = UIUtils.createPushButton(
            buttonsPanel,
            null,
            OdbcUIMessages.page_connection_property_remove,
            UIIcon.ROW_DELETE,
            SelectionListener.widgetSelectedAdapter(event -> {
                // Editing is cancelled before removal so no editor stays open on a deleted row;
                // only the selected row objects are removed, even if other rows share their names.
                this.viewer.cancelEditing();
                this.properties.removeAll(this.viewer.getStructuredSelection().toList());
                this.viewer.refresh();
                onChange.run();
            }));
        // Enabled only while the selection is non-empty, through the listener below.
        remove.setEnabled(false);
        this.viewer.addSelectionChangedListener(event -> remove.setEnabled(!event.getSelection().isEmpty()));
        UIUtils.createInfoLabel(buttonsPanel, OdbcUIMessages.page_connection_properties_tip)
            .setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        // The viewer holds this same list as input, so each mutation above only needs a refresh to
        // show.
        this.viewer.setInput(this.properties);
    }

    void loadProperties(@NotNull Map<String, String> values) {
        this.viewer.cancelEditing();
        this.properties.clear();
        // Null values become empty strings, because the label provider calls isEmpty on the value;
        // rows follow the map's iteration order.
        values.forEach((name, value) -> this.properties.add(new Property(name, CommonUtils.notEmpty(value))));
        this.viewer.refresh();
    }

    @NotNull
    Map<String, String> saveProperties() {
        // Commits the open editor so a value still being typed is included. If two rows share a
        // name exactly, the later value wins but the key keeps the first row's position.
        this.viewer.applyEditorValue();
        final Map<String, String> values = new LinkedHashMap<>();
        for (Property property : this.properties) {
            values.put(property.name, property.value);
        }
        return values;
    }

    @Nullable
    String getErrorMessage() {
        // Compares names ignoring case, so "Port" and "port" count as duplicates. The first
        // failing row, in table order, decides the message.
        final Set<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (Property property : this.properties) {
            final String name;
            // For the row whose name cell is open, validate the combo's current text, trimmed the
            // same way setValue will store it, rather than the stored name.
            if (this.editingName && property == this.editedProperty && this.viewer.isCellEditorActive()) {
                name = CommonUtils.toString(this.nameEditor.getValue()).trim();
            } else {
                name = property.name;
            }
            if (isInvalidName(name)) {
                return OdbcUIMessages.page_connection_property_invalid_name;
            }
            // Names for which isSelector returns true are refused even though they are otherwise
            // well formed.
            if (OdbcConnectionProperties.isSelector(name)) {
                return NLS.bind(OdbcUIMessages.page_connection_property_reserved, name);
            }
            if (!names.add(name)) {
                return NLS.bind(OdbcUIMessages.page_connection_property_duplicate, name);
            }
        }
        return null;
    }

    /**
     * A name is invalid if it is blank, including whitespace only such as "  ", or contains '=',
     * ';', a line break or NUL; "a=b" is rejected.
     */
    private static boolean isInvalidName(@NotNull String name) {
        return name.isBlank()
            || name.indexOf('=') >= 0
            || name.indexOf(';') >= 0
            || name.indexOf('\n') >= 0
            || name.indexOf('\r') >= 0
            || name.indexOf('\0') >= 0;
    }
}
