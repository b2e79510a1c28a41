// Stand-in for the host platform: a data source over one real java.sql.Connection, opened from the
// container's driver class, URL and credentials.
package org.jkiss.dbeaver.model.impl.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPDataSourceInfo;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCDatabaseMetaData;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLDialect;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.utils.CommonUtils;

public abstract class JDBCDataSource implements DBPDataSource, DBSObject, JDBCExecutionContext {

    private static final Log log = Log.getLog(JDBCDataSource.class);

    protected final DBPDataSourceContainer container;
    private final SQLDialect dialect;
    private final Connection connection;

    protected JDBCDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container, SQLDialect dialect) throws DBException {
        this.container = container;
        this.dialect = dialect;
        this.connection = openConnection(monitor);
    }

    protected Connection openConnection(DBRProgressMonitor monitor) throws DBException {
        DBPDriver driver = container.getDriver();
        DBPConnectionConfiguration configuration = container.getConnectionConfiguration();
        Properties properties = new Properties();
        properties.putAll(configuration.getProperties());
        if (!CommonUtils.isEmpty(configuration.getUserName())) {
            properties.put("user", configuration.getUserName());
        }
        if (configuration.getUserPassword() != null) {
            properties.put("password", configuration.getUserPassword());
        }
        String url = getConnectionURL(configuration);
        Driver jdbcDriver = createDriverInstance(monitor, driver);
        try {
            Connection result = jdbcDriver.connect(url, properties);
            if (result == null) {
                throw new DBException("Driver '" + driver.getDriverClassName() + "' does not accept URL '" + url + "'");
            }
            return result;
        } catch (SQLException e) {
            throw new DBException(e.getMessage(), e);
        }
    }

    protected Driver createDriverInstance(DBRProgressMonitor monitor, DBPDriver driver) throws DBCException {
        try {
            return (Driver) Class.forName(driver.getDriverClassName()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new DBCException("Cannot load driver class '" + driver.getDriverClassName() + "'", e, null);
        }
    }

    /** The URL as given, or else the driver's sample URL filled from the settings. */
    protected String getConnectionURL(DBPConnectionConfiguration configuration) {
        if (!CommonUtils.isEmpty(configuration.getUrl())) {
            return configuration.getUrl();
        }
        return CommonUtils.notEmpty(getSampleURL())
            .replace("{host}", CommonUtils.notEmpty(configuration.getHostName()))
            .replace("{port}", CommonUtils.notEmpty(configuration.getHostPort()))
            .replace("{database}", CommonUtils.notEmpty(configuration.getDatabaseName()))
            .replace("{server}", CommonUtils.notEmpty(configuration.getServerName()));
    }

    /** The URL template with {host}, {port}, {database} and {server} in it. */
    protected String getSampleURL() {
        return container.getDriver().getSampleURL();
    }

    public JDBCSession openSession(DBRProgressMonitor monitor, String title) {
        return JDBCWrapper.wrap(JDBCSession.class, connection, this);
    }

    @Override
    public Connection getConnection(DBRProgressMonitor monitor) {
        return connection;
    }

    /** This data source where it is of the type asked for. */
    public <T> T getAdapter(Class<T> adapter) {
        return adapter.isInstance(this) ? adapter.cast(this) : null;
    }

    /** Cancels the statement running in another thread. */
    public void cancelStatementExecute(DBRProgressMonitor monitor, JDBCStatement statement) throws DBException {
        try {
            statement.cancel();
        } catch (SQLException e) {
            throw new DBException(e.getMessage(), e);
        }
    }

    /** What the driver reports of itself. */
    public DBPDataSourceInfo getInfo() {
        try {
            return createDataSourceInfo(new VoidProgressMonitor(), JDBCWrapper.wrap(JDBCDatabaseMetaData.class, connection.getMetaData()));
        } catch (SQLException e) {
            log.error("Cannot read the driver's metadata", e);
            return null;
        }
    }

    protected DBPDataSourceInfo createDataSourceInfo(DBRProgressMonitor monitor, JDBCDatabaseMetaData metaData) {
        return () -> {
            try {
                return metaData.getDriverName();
            } catch (SQLException e) {
                log.error("Cannot read the driver name", e);
                return null;
            }
        };
    }

    @Override
    public DBPDataSourceContainer getContainer() {
        return container;
    }

    @Override
    public SQLDialect getSQLDialect() {
        return dialect;
    }

    @Override
    public String getName() {
        return container.getName();
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public DBSObject getParentObject() {
        return null;
    }

    @Override
    public DBPDataSource getDataSource() {
        return this;
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    @Override
    public void close() {
        try {
            connection.close();
        } catch (SQLException e) {
            log.error("Cannot close connection", e);
        }
    }
}
