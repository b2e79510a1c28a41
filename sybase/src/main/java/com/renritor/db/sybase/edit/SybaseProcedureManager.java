/*
 * Stored procedure editor that allows creating and editing any procedure and checks the name and
 * body before saving. New objects are created as SybaseProcedure named "new_procedure", and the
 * procedure's source text becomes a single create or alter action.
 */
package com.renritor.db.sybase.edit;

import com.renritor.db.sybase.model.SybaseProcedure;

import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.GenericProcedure;
import org.jkiss.dbeaver.ext.generic.model.GenericStructContainer;
import org.jkiss.dbeaver.ext.mssql.SQLServerUtils;
import org.jkiss.dbeaver.ext.mssql.edit.generic.SQLServerGenericProcedureManager;
import org.jkiss.dbeaver.ext.mssql.model.generic.SQLServerGenericProcedure;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.impl.edit.SQLDatabasePersistAction;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.utils.CommonUtils;

public class SybaseProcedureManager extends SQLServerGenericProcedureManager {

    @Override
    public boolean canCreateObject(Object container) {
        return true;
    }

    @Override
    public boolean canEditObject(GenericProcedure object) {
        return true;
    }

    @Override
    protected void validateObjectProperties(DBRProgressMonitor monitor, ObjectChangeCommand command, Map<String, Object> options) throws DBException {
        GenericProcedure procedure = command.getObject();
        if (CommonUtils.isEmpty(procedure.getName())) {
            throw new DBException("Procedure name cannot be empty");
        }
        if (!procedure.isPersisted() && procedure instanceof SQLServerGenericProcedure) {
            if (CommonUtils.isEmpty(((SQLServerGenericProcedure) procedure).getSource())) {
                throw new DBException("Procedure body cannot be empty");
            }
        }
    }

    protected String getBaseObjectName() {
        return "new_procedure";
    }

    @Override
    protected GenericProcedure createDatabaseObject(DBRProgressMonitor monitor, DBECommandContext context, Object container, Object from, Map<String, Object> options) {
        return new SybaseProcedure(
                (GenericStructContainer) container,
                getBaseObjectName()
        );
    }

    @Override
    protected void addObjectCreateActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, ObjectCreateCommand command, Map<String, Object> options) throws DBCException {
        actions.add(new SQLDatabasePersistAction("Create procedure", ((SQLServerGenericProcedure) command.getObject()).getSource()));
    }

    @Override
    protected void addObjectModifyActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actionList, ObjectChangeCommand command, Map<String, Object> options) {
        actionList.add(new SQLDatabasePersistAction("Alter procedure", SQLServerUtils.changeCreateToCreateOrReplace(((SQLServerGenericProcedure) command.getObject()).getSource())));
    }

}
