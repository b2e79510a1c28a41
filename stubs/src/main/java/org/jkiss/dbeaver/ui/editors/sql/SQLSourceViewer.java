// Stand-in for the host platform: an object editor tab that shows the object's source text, and
// saves what is typed where it is not read-only.
package org.jkiss.dbeaver.ui.editors.sql;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPScriptObject;
import org.jkiss.dbeaver.model.preferences.DBPPropertyDescriptor;
import org.jkiss.dbeaver.model.preferences.DBPPropertySource;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.ui.IRefreshablePart;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.editors.AbstractDatabaseObjectEditor;

public abstract class SQLSourceViewer<T extends DBSObject & DBPScriptObject> extends AbstractDatabaseObjectEditor<T> {

    private Text sourceText;

    protected boolean isReadOnly() {
        return false;
    }

    protected abstract void setSourceText(DBRProgressMonitor monitor, String sourceText);

    @Override
    public void createPartControl(Composite parent) {
        Composite composite = UIUtils.createComposite(parent, 1);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        new Label(composite, SWT.NONE).setText("Source");
        sourceText = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | (isReadOnly() ? SWT.READ_ONLY : SWT.NONE));
        GridData data = new GridData(GridData.FILL_BOTH);
        data.widthHint = 600;
        data.heightHint = 200;
        sourceText.setLayoutData(data);
        if (!isReadOnly()) {
            sourceText.addListener(SWT.Modify, event -> setSourceText(new VoidProgressMonitor(), sourceText.getText()));
        }
        refreshPart(this, true);
    }

    @Override
    public IRefreshablePart.RefreshResult refreshPart(Object source, boolean force) {
        try {
            sourceText.setText(String.valueOf(getDatabaseObject().getObjectDefinitionText(new VoidProgressMonitor(), Map.of())));
        } catch (DBException e) {
            sourceText.setText("-- " + e.getMessage());
        }
        return IRefreshablePart.RefreshResult.REFRESHED;
    }

    @Override
    public void setFocus() {
        sourceText.setFocus();
    }

    /** The object's properties, set through its setters by id. */
    protected DBPPropertySource getInputPropertySource() {
        T object = getDatabaseObject();
        return new DBPPropertySource() {
            @Override
            public Object getEditableValue() {
                return object;
            }

            @Override
            public DBPPropertyDescriptor[] getProperties() {
                return new DBPPropertyDescriptor[0];
            }

            @Override
            public Object getPropertyValue(DBRProgressMonitor monitor, String id) {
                return null;
            }

            @Override
            public boolean isPropertySet(String id) {
                return false;
            }

            @Override
            public boolean isPropertyResettable(String id) {
                return false;
            }

            @Override
            public void resetPropertyValue(DBRProgressMonitor monitor, String id) {
            }

            @Override
            public void resetPropertyValueToDefault(String id) {
            }

            @Override
            public void setPropertyValue(DBRProgressMonitor monitor, String id, Object value) {
                String setter = "set" + Character.toUpperCase(id.charAt(0)) + id.substring(1);
                try {
                    object.getClass().getMethod(setter, value.getClass()).invoke(object, value);
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                    throw new IllegalArgumentException("Cannot set " + id + " of " + object.getName(), e);
                }
            }
        };
    }
}
