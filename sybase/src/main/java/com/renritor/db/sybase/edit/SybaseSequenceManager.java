/*
 * Generic sequence editor that reports every sequence as editable and leaves everything else as
 * inherited.
 */
package com.renritor.db.sybase.edit;

import org.jkiss.dbeaver.ext.generic.edit.GenericSequenceManager;
import org.jkiss.dbeaver.ext.generic.model.GenericSequence;

public class SybaseSequenceManager extends GenericSequenceManager {

    @Override
    public boolean canEditObject(GenericSequence object) {
        return true;
    }

}
