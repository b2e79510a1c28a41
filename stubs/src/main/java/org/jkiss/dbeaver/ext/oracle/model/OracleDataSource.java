// Stand-in for the host platform: an Oracle data source; schemas, users, roles and profiles come from the catalog views.
package org.jkiss.dbeaver.ext.oracle.model;

import java.sql.Connection;
import java.sql.Driver;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.ext.oracle.OracleDataSourceProvider;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCDataSource;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCExecutionContext;
import org.jkiss.dbeaver.model.meta.Association;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.cache.DBSObjectCache;
import org.jkiss.utils.CommonUtils;

public class OracleDataSource extends JDBCDataSource {

    private static final Log log = Log.getLog(OracleDataSource.class);

    private final OracleCatalogCache<OracleDataSource, OracleSchema> schemaCache = new OracleCatalogCache<>(
        "SELECT USERNAME FROM DBA_USERS WHERE USERNAME IN (SELECT OWNER FROM ALL_TABLES)", "USERNAME", "USERNAME",
        owner -> List.of(), (owner, row) -> createSchemaImpl(owner, row));
    private final OracleCatalogCache<OracleDataSource, OracleUser> userCache = new OracleCatalogCache<>(
        "SELECT USERNAME, ACCOUNT_STATUS FROM DBA_USERS WHERE 1 = 1", "USERNAME", "USERNAME",
        owner -> List.of(), OracleUser::new);
    private final OracleCatalogCache<OracleDataSource, OracleRole> roleCache = new OracleCatalogCache<>(
        "SELECT ROLE, AUTHENTICATION_TYPE FROM DBA_ROLES WHERE 1 = 1", "ROLE", "ROLE",
        owner -> List.of(), OracleRole::new);
    private final OracleCatalogCache<OracleDataSource, OracleUserProfile> profileCache = new OracleCatalogCache<>(
        "SELECT DISTINCT PROFILE FROM DBA_PROFILES WHERE 1 = 1", "PROFILE", "PROFILE",
        owner -> List.of(), OracleUserProfile::new);

    public OracleDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container) throws DBException {
        this(monitor, container, new OracleSQLDialect());
    }

    public OracleDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container, OracleSQLDialect dialect) throws DBException {
        super(monitor, container, dialect);
    }

    /** The provider makes the URL, as in the host. */
    @Override
    protected Connection openConnection(DBRProgressMonitor monitor) throws DBException {
        DBPConnectionConfiguration configuration = container.getConnectionConfiguration();
        if (container.getDataSourceProvider() instanceof OracleDataSourceProvider provider) {
            configuration.setUrl(provider.getConnectionURL(container.getDriver(), configuration));
        }
        return openConnection(monitor, null, configuration, "Main");
    }

    /** Logs what the driver gets (secrets hidden). */
    @Override
    protected void connecting(String url, Properties properties) {
        StringBuilder shown = new StringBuilder("Oracle connection: ").append(url);
        new TreeMap<>(properties).forEach((name, value) -> shown.append("\n  ").append(name).append('=')
            .append(name.toString().matches("(?i).*(password|credentials)") ? "***" : value));
        log.info(shown);
    }

    protected Connection openConnection(DBRProgressMonitor monitor, JDBCExecutionContext context, DBPConnectionConfiguration connectionInfo,
                                        String purpose) throws DBCException {
        try {
            return super.openConnection(monitor);
        } catch (DBCException e) {
            throw e;
        } catch (DBException e) {
            throw new DBCException(e.getMessage(), e);
        }
    }

    /** The driver properties with the user name and password. */
    protected Properties getAllConnectionProperties(DBRProgressMonitor monitor, JDBCExecutionContext context, String purpose,
                                                    DBPConnectionConfiguration connectionInfo) throws DBCException {
        Properties properties = new Properties();
        properties.putAll(connectionInfo.getProperties());
        if (!CommonUtils.isEmpty(connectionInfo.getUserName())) {
            properties.put("user", connectionInfo.getUserName());
        }
        if (connectionInfo.getUserPassword() != null) {
            properties.put("password", connectionInfo.getUserPassword());
        }
        return properties;
    }

    protected Driver getDriverInstance(DBRProgressMonitor monitor) throws DBException {
        try {
            // In this stub, the driver class is loaded by name with Class.forName and a new
            // instance is made on each call, unlike the host, which takes the driver instance from
            // the driver descriptor and its own class loader.
            return (Driver) Class.forName(container.getDriver().getDriverClassName()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new DBException("Cannot load driver class '" + container.getDriver().getDriverClassName() + "'", e);
        }
    }

    /** Whether the driver fails to set connections read-only. */
    protected boolean isConnectionReadOnlyBroken() {
        return false;
    }

    /** Sets the dialect up from the connection's metadata. */
    @Override
    public void initialize(DBRProgressMonitor monitor) throws DBException {
        // In this stub, initialize only sets the dialect up from the session's metadata and does
        // not run the base data source's initialize, which the host's Oracle data source does.
        try (JDBCSession session = openSession(monitor, "Read metadata")) {
            ((OracleSQLDialect) getSQLDialect()).initDriverSettings(session, this, session.getMetaData());
        } catch (java.sql.SQLException e) {
            throw new DBException(e.getMessage(), e);
        }
    }

    public OracleSchema createSchemaImpl(OracleDataSource owner, JDBCResultSet resultSet) {
        return new OracleSchema(owner, resultSet);
    }

    public boolean supportsUserEdit() {
        return false;
    }

    public boolean supportsSchedulerJobEdit() {
        return false;
    }

    @Association
    public Collection<OracleSchema> getSchemas(DBRProgressMonitor monitor) throws DBException {
        return schemaCache.getAllObjects(monitor, this);
    }

    @Association
    public Collection<OracleUser> getUsers(DBRProgressMonitor monitor) throws DBException {
        return userCache.getAllObjects(monitor, this);
    }

    @Association
    public Collection<OracleRole> getRoles(DBRProgressMonitor monitor) throws DBException {
        return roleCache.getAllObjects(monitor, this);
    }

    @Association
    public Collection<OracleUserProfile> getProfiles(DBRProgressMonitor monitor) throws DBException {
        return profileCache.getAllObjects(monitor, this);
    }

    public DBSObjectCache<OracleDataSource, OracleUser> getUserCache() {
        return userCache;
    }

    public DBSObjectCache<OracleDataSource, OracleUserProfile> getProfileCache() {
        return profileCache;
    }
}
