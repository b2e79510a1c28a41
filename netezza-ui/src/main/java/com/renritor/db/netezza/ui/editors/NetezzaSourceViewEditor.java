/*
 * A read-only SQL viewer for Netezza source objects. Text set back through setSourceText is stored
 * on the input's property source as the "objectDefinitionText" property.
 */
package com.renritor.db.netezza.ui.editors;

import com.renritor.db.netezza.model.NetezzaSourceObject;

import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.ui.editors.sql.SQLSourceViewer;

public class NetezzaSourceViewEditor extends SQLSourceViewer<NetezzaSourceObject>
{

    @Override
    protected boolean isReadOnly()
    {
        return true;// We cannot edit Netezza DDL in text
    }

    @Override
    protected void setSourceText(DBRProgressMonitor monitor, String sourceText) {
        getInputPropertySource().setPropertyValue(monitor, "objectDefinitionText", sourceText);
    }
}
