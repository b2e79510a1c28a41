// Stand-in for the host platform: the composite at the root of an object editor's tab.
package org.jkiss.dbeaver.ui.controls;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.jkiss.dbeaver.ui.editors.AbstractDatabaseObjectEditor;

public class ObjectEditorPageControl extends Composite {

    public ObjectEditorPageControl(Composite parent, int style, AbstractDatabaseObjectEditor<?> editor) {
        super(parent, style);
        setLayout(new GridLayout(1, false));
        setLayoutData(new GridData(GridData.FILL_BOTH));
    }
}
