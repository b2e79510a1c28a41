// Stand-in for the host platform: the dialog that hosts a connection page.
package org.jkiss.dbeaver.ui.dialogs.connection;

import org.eclipse.jface.wizard.IWizard;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.access.DBAAuthModel;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.ui.IObjectPropertyConfigurator;

public interface IConnectionPageSite {

    /** The connection whose settings the page shows. */
    DBPDataSourceContainer getActiveDataSource();

    /** The wizard (or dialog) that shows the page, or null. */
    default IWizard getWizard() {
        return null;
    }

    /** Whether the connection is being created, not edited. */
    default boolean isNew() {
        return false;
    }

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
