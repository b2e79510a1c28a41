/*
 * Adapts a PostgreSQL data source to a JDBC connection configurer, so the Kerberos before- and
 * after-connection hooks can be called for it.
 */
package com.renritor.db.postgresql.krb5;

import org.eclipse.core.runtime.IAdapterFactory;
import org.jkiss.dbeaver.ext.postgresql.model.PostgreDataSource;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCConnectionConfigurer;

public class PostgreDataSourceAdapter implements IAdapterFactory {

    /**
     * The only adapter type this factory offers, returned by getAdapterList.
     */
    private static final Class<?>[] CLASSES = { JDBCConnectionConfigurer.class };

    @Override
    public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
        if (adapterType == JDBCConnectionConfigurer.class) {
            if (adaptableObject instanceof PostgreDataSource) {
                // A new instance each time: the configurer keeps the JAAS file of one connect.
                return adapterType.cast(new PostgreKerberosConnectionConfigurer());
            }
        }
        // Any other adapter type, or any object that is not a PostgreDataSource, gets no adapter.
        return null;
    }

    @Override
    public Class<?>[] getAdapterList() {
        return CLASSES;
    }
}
