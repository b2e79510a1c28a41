// Stand-in for the host platform: a data source over one real java.sql.Connection, opened from the
// container's driver class, URL and credentials.
package org.jkiss.dbeaver.model.impl.jdbc;

import java.io.IOException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.IAdaptable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPDataSourceInfo;
import org.jkiss.dbeaver.model.access.DBAAuthModel;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCDatabaseMetaData;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCFactory;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;
import org.jkiss.dbeaver.model.impl.jdbc.exec.JDBCFactoryDefault;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.model.net.DBWHandlerConfigurator;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLDialect;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.utils.CommonUtils;

public abstract class JDBCDataSource implements DBPDataSource, DBSObject, DBCExecutionContext, IAdaptable {

    private static final Log log = Log.getLog(JDBCDataSource.class);

    protected final DBPDataSourceContainer container;
    private final SQLDialect dialect;
    private final Connection connection;
    private JDBCFactory jdbcFactory;

    protected JDBCDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container, SQLDialect dialect) throws DBException {
        this.container = container;
        this.dialect = dialect;
        this.connection = openConnection(monitor);
    }

    /**
     * Runs the enabled network handlers and the auth model, then opens the connection between the
     * data source's connection configurer (its adapter) calls, as the host does.
     */
    protected Connection openConnection(DBRProgressMonitor monitor) throws DBException {
        DBPDriver driver = container.getDriver();
        DBPConnectionConfiguration configuration = container.getConnectionConfiguration();
        Properties properties = new Properties();
        // Only the connection's own properties are copied in this stub, while the host also merges
        // in the driver's default connection properties and those its provider adds.
        properties.putAll(configuration.getProperties());
        if (!CommonUtils.isEmpty(configuration.getUserName())) {
            properties.put("user", configuration.getUserName());
        }
        if (configuration.getUserPassword() != null) {
            properties.put("password", configuration.getUserPassword());
        }
        for (DBWHandlerConfiguration handler : configuration.getHandlers()) {
            try {
                if (handler.isEnabled() && handler.getHandler() != null) {
                    if (container.getDataSourceProvider() instanceof DBWHandlerConfigurator configurator) {
                        configurator.activateHandler(handler.getHandler(), configuration, handler);
                    }
                    handler.getHandler().initializeHandler(monitor, DBWorkbench.getPlatform(), handler, configuration);
                }
            } catch (IOException e) {
                throw new DBException(e.getMessage(), e);
            }
        }
        if (configuration.getAuthModel() != null) {
            initAuthentication(monitor, configuration.getAuthModel(), configuration, properties);
        }
        String url = getConnectionURL(configuration);
        Driver jdbcDriver = createDriverInstance(monitor, driver);
        JDBCConnectionConfigurer configurer = Adapters.adapt(this, JDBCConnectionConfigurer.class);
        Connection result = null;
        Throwable error = null;
        try {
            if (configurer != null) {
                configurer.beforeConnection(monitor, configuration, properties);
            }
            connecting(url, properties);
            result = jdbcDriver.connect(url, properties);
            if (result == null) {
                throw new DBException("Driver '" + driver.getDriverClassName() + "' does not accept URL '" + url + "'");
            }
            return result;
        } catch (SQLException e) {
            error = e;
            throw new DBException(e.getMessage(), e);
        } catch (DBException | RuntimeException e) {
            error = e;
            throw e;
        } finally {
            if (configurer != null) {
                configurer.afterConnection(monitor, configuration, properties, result, error);
            }
        }
    }

    /** Called with the URL and the driver properties just before the driver connects. */
    protected void connecting(String url, Properties properties) {
    }

    protected Driver createDriverInstance(DBRProgressMonitor monitor, DBPDriver driver) throws DBCException {
        try {
            // Loads the class by name from this code's class path, while the host asks the driver
            // descriptor for its instance, loaded from the driver's own libraries.
            return (Driver) Class.forName(driver.getDriverClassName()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new DBCException("Cannot load driver class '" + driver.getDriverClassName() + "'", e, null);
        }
    }

    private <C> void initAuthentication(DBRProgressMonitor monitor, DBAAuthModel<C> model, DBPConnectionConfiguration configuration,
                                        Properties properties) throws DBException {
        model.initAuthentication(monitor, this, model.loadCredentials(container, configuration), configuration, properties);
    }

    /** Whether the driver is told the client application's name; the stand-in names none. */
    protected boolean isPopulateClientAppName() {
        return true;
    }

    /** The URL as given, or else the driver's sample URL filled from the settings. */
    protected String getConnectionURL(DBPConnectionConfiguration configuration) {
        if (!CommonUtils.isEmpty(configuration.getUrl())) {
            return configuration.getUrl();
        }
        // Plain replacement of these four placeholders, while the host's URL builder handles more
        // settings and drops optional bracketed parts that have no value.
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
        // Monitor and title are ignored in this stub and every session wraps the same single
        // connection, while the host opens sessions on an execution context.
        return JDBCWrapper.wrap(JDBCSession.class, connection, this);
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

    /** What the driver reports of itself; nothing without a connection. */
    public DBPDataSourceInfo getInfo() {
        if (connection == null) {
            return null;
        }
        try {
            // Built anew on each call in this stub, while the host reads its info once when the
            // data source initializes and keeps it.
            return createDataSourceInfo(new VoidProgressMonitor(), JDBCWrapper.wrap(JDBCDatabaseMetaData.class, connection.getMetaData()));
        } catch (SQLException e) {
            log.error("Cannot read the driver's metadata", e);
            return null;
        }
    }

    protected DBPDataSourceInfo createDataSourceInfo(DBRProgressMonitor monitor, JDBCDatabaseMetaData metaData) {
        // Answers only the driver name, while the host's JDBC info also reads the database
        // product, its version and its keywords.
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
        for (DBWHandlerConfiguration handler : container.getConnectionConfiguration().getHandlers()) {
            try {
                if (handler.isEnabled() && handler.getHandler() != null) {
                    handler.getHandler().invalidateHandler(new VoidProgressMonitor(), this);
                }
            } catch (DBException | IOException e) {
                log.error("Cannot close handler " + handler.getId(), e);
            }
        }
    }

    /** Makes the JDBC objects the host reads results through (their metadata). */
    protected JDBCFactory createJdbcFactory() {
        return new JDBCFactoryDefault();
    }

    public JDBCFactory getJdbcFactory() {
        if (jdbcFactory == null) {
            jdbcFactory = createJdbcFactory();
        }
        return jdbcFactory;
    }

    Connection getJdbcConnection() {
        return connection;
    }

    /** The kind of values of a java.sql.Types type. */
    public static DBPDataKind getDataKind(String typeName, int valueType) {
        // typeName is ignored in this stub, binary and BLOB types fall to OBJECT, and CLOB gives
        // STRING, while the host also checks the name and gives binary and content kinds.
        return switch (valueType) {
            case java.sql.Types.BOOLEAN, java.sql.Types.BIT -> DBPDataKind.BOOLEAN;
            case java.sql.Types.TINYINT, java.sql.Types.SMALLINT, java.sql.Types.INTEGER, java.sql.Types.BIGINT, java.sql.Types.FLOAT,
                 java.sql.Types.REAL, java.sql.Types.DOUBLE, java.sql.Types.NUMERIC, java.sql.Types.DECIMAL -> DBPDataKind.NUMERIC;
            case java.sql.Types.CHAR, java.sql.Types.VARCHAR, java.sql.Types.LONGVARCHAR, java.sql.Types.NCHAR, java.sql.Types.NVARCHAR,
                 java.sql.Types.LONGNVARCHAR, java.sql.Types.CLOB, java.sql.Types.NCLOB -> DBPDataKind.STRING;
            case java.sql.Types.DATE, java.sql.Types.TIME, java.sql.Types.TIMESTAMP, java.sql.Types.TIME_WITH_TIMEZONE,
                 java.sql.Types.TIMESTAMP_WITH_TIMEZONE -> DBPDataKind.DATETIME;
            case java.sql.Types.ARRAY -> DBPDataKind.ARRAY;
            case java.sql.Types.STRUCT -> DBPDataKind.STRUCT;
            default -> DBPDataKind.OBJECT;
        };
    }

    public DBPDataKind resolveDataKind(String typeName, int valueType) {
        return getDataKind(typeName, valueType);
    }
}
