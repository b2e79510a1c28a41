// Stand-in for the host platform: the dialog that hosts a connection page.
package org.jkiss.dbeaver.ui.dialogs.connection;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.access.DBAAuthModel;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.ui.IObjectPropertyConfigurator;

public interface IConnectionPageSite {

    /** The connection whose settings the page shows. */
    DBPDataSourceContainer getActiveDataSource();

    /** Asks the dialog to enable its buttons again from the pages' isComplete(). */
    void updateButtons();

    default DBPDriver getDriver() {
        return getActiveDataSource().getDriver();
    }

    /** The settings panel registered for the auth model with this id, or null (user name and password). */
    default IObjectPropertyConfigurator<DBAAuthModel<?>, DBPDataSourceContainer> createAuthModelConfigurator(String authModelId) {
        return null;
    }
}
