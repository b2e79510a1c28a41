/*
 * Declares which edit modes sheet cell values support and creates the editor for each mode. Inline
 * edits use a plain string editor, the panel uses the two-box cell editor, and the full editor
 * opens the default value dialog.
 */
package com.renritor.db.googlesheets.ui.data;

import org.jkiss.dbeaver.ui.data.IValueController;
import org.jkiss.dbeaver.ui.data.IValueEditor;
import org.jkiss.dbeaver.ui.data.dialogs.DefaultValueViewDialog;
import org.jkiss.dbeaver.ui.data.editors.StringInlineEditor;
import org.jkiss.dbeaver.ui.data.managers.BaseValueManager;

public class GoogleSheetsValueManager extends BaseValueManager {
    @Override
    public IValueController.EditType[] getSupportedEditTypes()
    {
        return new IValueController.EditType[] {
                IValueController.EditType.INLINE,
                IValueController.EditType.PANEL,
                IValueController.EditType.EDITOR,
        };
    }


    @Override
    public IValueEditor createEditor(IValueController controller) {
        return switch (controller.getEditType()) {
            case INLINE -> new StringInlineEditor(controller);
            case PANEL -> new GoogleSheetsCellEditor(controller);
            case EDITOR -> new DefaultValueViewDialog(controller);
            // Any edit type not handled above yields no editor.
            default -> null;
        };
    }
}
