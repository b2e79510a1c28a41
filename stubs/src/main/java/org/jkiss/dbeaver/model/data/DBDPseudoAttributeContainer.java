// Stand-in for the host platform: an object with pseudo-columns.
package org.jkiss.dbeaver.model.data;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBDPseudoAttributeContainer {

    DBDPseudoAttribute[] getPseudoAttributes() throws DBException;

    DBDPseudoAttribute[] getAllPseudoAttributes(DBRProgressMonitor monitor) throws DBException;
}
