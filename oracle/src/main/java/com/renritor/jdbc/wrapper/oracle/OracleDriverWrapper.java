/*
 * Loads the driver's OracleDataSource and OracleConnectionBuilder classes through the given loader
 * in load, then makes the driver-specific calls by reflection. createDataSource builds and
 * configures a data source, and openConnection builds a connection from it with a GSS credential.
 * Every reflective failure goes through failure, which sorts it into an SQLException or a
 * LinkageError.
 */
package com.renritor.jdbc.wrapper.oracle;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.ConnectionBuilder;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

import org.ietf.jgss.GSSCredential;

/**
 * The Oracle JDBC driver's own data source and connection builder, reached through the driver's
 * class loader (the driver is not linked with this plug-in). A driver without the GSS credential
 * builder (before 23) fails with a LinkageError.
 */
public final class OracleDriverWrapper {

    private static final String DATA_SOURCE_CLASS = "oracle.jdbc.pool.OracleDataSource";
    private static final String CONNECTION_BUILDER_CLASS = "oracle.jdbc.OracleConnectionBuilder";

    private final Class<?> dataSourceClass;
    private final Class<?> connectionBuilderClass;

    private OracleDriverWrapper(Class<?> dataSourceClass, Class<?> connectionBuilderClass) {
        this.dataSourceClass = dataSourceClass;
        this.connectionBuilderClass = connectionBuilderClass;
    }

    public static OracleDriverWrapper load(ClassLoader driverLoader) throws SQLException {
        try {
            // With initialize set to true, the classes' static initializers run inside the
            // driver's loader. A missing class becomes an SQLException that keeps the lookup's
            // message.
            return new OracleDriverWrapper(Class.forName(DATA_SOURCE_CLASS, true, driverLoader),
                Class.forName(CONNECTION_BUILDER_CLASS, true, driverLoader));
        } catch (ClassNotFoundException e) {
            throw new SQLException("Oracle JDBC driver class not found: " + e.getMessage(), e);
        }
    }

    public DataSource createDataSource(String url, Properties properties, int loginTimeoutSeconds) throws SQLException {
        try {
            // The no-argument constructor is called by reflection. The result is then used through
            // the JDK's own DataSource interface, so setLoginTimeout needs no reflection.
            DataSource dataSource = (DataSource) dataSourceClass.getConstructor().newInstance();
            // setURL and setConnectionProperties exist only on the driver's class, so they are
            // looked up on it by name.
            dataSourceClass.getMethod("setURL", String.class).invoke(dataSource, url);
            dataSourceClass.getMethod("setConnectionProperties", Properties.class).invoke(dataSource, properties);
            dataSource.setLoginTimeout(loginTimeoutSeconds);
            return dataSource;
        } catch (ReflectiveOperationException e) {
            throw failure(e);
        }
    }

    public Connection openConnection(DataSource dataSource, GSSCredential credential) throws SQLException {
        try {
            // createConnectionBuilder is standard JDBC; only the gssCredential setter has to be
            // found on the driver's builder class.
            ConnectionBuilder builder = dataSource.createConnectionBuilder();
            connectionBuilderClass.getMethod("gssCredential", GSSCredential.class).invoke(builder, credential);
            return builder.build();
        } catch (ReflectiveOperationException e) {
            throw failure(e);
        }
    }

    /**
     * The driver's own SQLException as it is; a missing member as the LinkageError it stands for.
     */
    private static SQLException failure(ReflectiveOperationException e) {
        // If the driver method itself threw, its SQLException is returned unwrapped. Any other
        // cause is wrapped in a new SQLException that keeps the cause's message.
        if (e instanceof InvocationTargetException invocation) {
            if (invocation.getCause() instanceof SQLException cause) {
                return cause;
            }
            return new SQLException(invocation.getCause().getMessage(), invocation.getCause());
        }
        // A lookup, access or instantiation failure is thrown here as a LinkageError, so for those
        // cases the caller's "throw failure(e)" is never reached.
        throw new LinkageError(e.getMessage(), e);
    }
}
