/*
 * Supplies a connection configurer that performs a Kerberos login, but only when the object is a
 * MySQL data source that reports itself as MariaDB; any other object or requested type gets null.
 */
package com.renritor.db.mariadb.krb5;

import org.eclipse.core.runtime.IAdapterFactory;
import org.jkiss.dbeaver.ext.mysql.model.MySQLDataSource;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCConnectionConfigurer;

public class MariaDBDataSourceAdapter implements IAdapterFactory {

    private static final Class<?>[] CLASSES = { JDBCConnectionConfigurer.class };

    public MariaDBDataSourceAdapter() {
        super();
    }

    @Override
    public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
        if (adapterType == JDBCConnectionConfigurer.class) {
            if (adaptableObject instanceof MySQLDataSource) {
                if (((MySQLDataSource) adaptableObject).isMariaDB()) {
                    // A new configurer is built for each request because it keeps per-connection
                    // temp files in its fields.
                    return adapterType.cast(new MariaDBKerberosConnectionConfigurer());
                }
            }
            return null;
        } else {
            return null;
        }

    }

    @Override
    public Class<?>[] getAdapterList() {
        return CLASSES;
    }

}
