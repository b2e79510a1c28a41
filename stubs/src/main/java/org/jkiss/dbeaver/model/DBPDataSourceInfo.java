// Stand-in for the host platform: what an open data source reports of its server and driver.
package org.jkiss.dbeaver.model;

import java.util.Collection;

import org.osgi.framework.Version;

public interface DBPDataSourceInfo {

    String getDriverName();

    /**
     * These defaults give null or false here; in DBeaver each data source reports its own server's
     * values.
     */
    default String getDatabaseProductName() {
        return null;
    }

    default String getDatabaseProductVersion() {
        return null;
    }

    default Version getDatabaseVersion() {
        return null;
    }

    default String getDriverVersion() {
        return null;
    }

    default String getSchemaTerm() {
        return null;
    }

    default String getProcedureTerm() {
        return null;
    }

    default String getCatalogTerm() {
        return null;
    }

    default boolean supportsIndexes() {
        return false;
    }

    default Collection<DBPTransactionIsolation> getSupportedTransactionsIsolation() {
        return null;
    }

    default boolean supportsResultSetLimit() {
        return false;
    }

    default boolean supportsResultSetScroll() {
        return false;
    }

    default boolean supportsMultipleResults() {
        return false;
    }

    default boolean isDynamicMetadata() {
        return false;
    }
}
