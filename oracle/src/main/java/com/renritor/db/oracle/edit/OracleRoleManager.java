/*
 * Supplies the generic object manager behaviour for Oracle roles and adds nothing of its own.
 */
package com.renritor.db.oracle.edit;

import org.jkiss.dbeaver.ext.oracle.model.OracleRole;
import org.jkiss.dbeaver.model.impl.edit.AbstractObjectManager;

public class OracleRoleManager extends AbstractObjectManager<OracleRole> {

}
