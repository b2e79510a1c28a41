/*
 * Extends the stock Oracle data source with an extended SQL dialect and schema class, and adds two
 * steps when a connection is opened. A configuration recognized as LDAP-based is first handed to
 * the LDAP auth manager. A configuration using the Windows Kerberos auth model is then opened
 * through that model's own connector instead of the inherited path. All other connections go
 * through the base class unchanged. The data source also reports that users and scheduler jobs can
 * be edited.
 */
package com.renritor.db.oracle.model;

import com.renritor.db.oracle.net.auth.krb5.OracleAuthModelWindowsKerberos;
import com.renritor.db.oracle.net.auth.ldap.LdapUtils;
import com.renritor.db.oracle.net.auth.ldap.OracleLdapAuthManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.oracle.model.OracleDataSource;
import org.jkiss.dbeaver.ext.oracle.model.OracleSchema;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.exec.DBCConnectException;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class OracleDataSourceExt extends OracleDataSource {

    public OracleDataSourceExt(DBRProgressMonitor monitor, DBPDataSourceContainer container) throws DBException {
        // The extended dialect adds client command keywords and a skip rule to the base Oracle
        // dialect.
        super(monitor, container, new OracleSQLDialectExt());
    }

    @Override
    protected Connection openConnection(
        DBRProgressMonitor monitor,
        JDBCExecutionContext context,
        DBPConnectionConfiguration connectionInfo,
        String purpose) throws DBCException {
        // LDAP preparation runs before the auth-model check, so a Kerberos connection configured
        // through LDAP is prepared too. Its DBException is rethrown as a DBCException, which this
        // method may throw.
        if (LdapUtils.isLdapConnection(connectionInfo)) {
            try {
                OracleLdapAuthManager.getInstance().prepareConnection(this, connectionInfo);
            } catch (DBException e) {
                throw new DBCException("Oracle LDAP connection preparation failed", e);
            }
        }
        if (OracleAuthModelWindowsKerberos.ID.equals(connectionInfo.getAuthModelId())) {
            return openWindowsKerberosConnection(monitor, context, connectionInfo, purpose);
        }
        return super.openConnection(monitor, context, connectionInfo, purpose);
    }

    private Connection openWindowsKerberosConnection(
        DBRProgressMonitor monitor,
        JDBCExecutionContext context,
        DBPConnectionConfiguration connectionInfo,
        String purpose) throws DBCException {
        // Builds the same merged property set that the inherited open path would pass to the
        // driver.
        Properties properties = getAllConnectionProperties(monitor, context, purpose, connectionInfo);
        final int openTimeoutMs = getContainer().getPreferenceStore()
            .getInt("connection.open.timeout");
        try {
            // The timeout preference is in milliseconds and is rounded up to whole seconds, so
            // 2500 becomes 3 and 0 stays 0.
            Connection connection = OracleAuthModelWindowsKerberos.openConnection(
                getDriverInstance(monitor),
                getConnectionURL(connectionInfo),
                properties,
                (int) Math.ceil(openTimeoutMs / 1000.0)
            );
            // Read-only is applied only when the container asks for it and this data source does
            // not mark read-only as broken.
            if (getContainer().isConnectionReadOnly() && !isConnectionReadOnlyBroken()) {
                try {
                    connection.setReadOnly(true);
                } catch (SQLException e) {
                    // The opened connection is closed before the failure is reported.
                    connection.close();
                    throw e;
                }
            }
            return connection;
        } catch (SQLException e) {
            // Driver errors become connection errors tied to this data source. A DBException from
            // driver lookup or the Kerberos connector is wrapped in a plain DBCException.
            throw new DBCConnectException(e.getMessage(), e, this);
        } catch (DBException e) {
            throw new DBCException("Oracle Windows Kerberos connection failed", e);
        }
    }

    @Override
    public OracleSchema createSchemaImpl(OracleDataSource owner, JDBCResultSet resultSet) {
        // Every schema read from the catalog becomes an OracleSchemaExt, which in turn builds
        // OracleTableExt tables.
        return new OracleSchemaExt(owner, resultSet);
    }

    @Override
    public boolean supportsUserEdit() {
        return true;
    }

    @Override
    public boolean supportsSchedulerJobEdit() {
        return true;
    }

}
