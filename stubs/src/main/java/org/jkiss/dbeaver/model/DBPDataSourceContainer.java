// Stand-in for the host platform: a saved connection, with its driver and settings.
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public interface DBPDataSourceContainer extends DBSObject {

    String getName();

    DBPDriver getDriver();

    DBPDataSourceProvider getDataSourceProvider();

    DBPConnectionConfiguration getConnectionConfiguration();

    boolean isConnectionReadOnly();

    boolean isSavePassword();

    void setSavePassword(boolean savePassword);

    /** A connection that is never saved. */
    default boolean isTemporary() {
        return false;
    }

    default void persistConfiguration() {
        persistConfiguration(true);
    }

    /** Saves the connection's settings. */
    void persistConfiguration(boolean flush);

    DBPDataSource getDataSource();

    DBPPreferenceStore getPreferenceStore();

    DBPProject getProject();

    /** Opens the data source unless it is open; true where it is open afterwards. */
    boolean connect(DBRProgressMonitor monitor, boolean initialize, boolean reflect) throws DBException;

    /** The settings as the connection uses them (here the same as the saved ones). */
    default DBPConnectionConfiguration getActualConnectionConfiguration() {
        return getConnectionConfiguration();
    }

    @Override
    default String getDescription() {
        return null;
    }

    @Override
    default DBSObject getParentObject() {
        return null;
    }

    @Override
    default boolean isPersisted() {
        return true;
    }

    default boolean isConnected() {
        return getDataSource() != null;
    }
}
