/*
 * Registers NetSuiteDatasource with the generic provider through its class token, and reports a
 * fixed feature value that is the same for every connection.
 */
package com.renritor.db.netsuite;

import com.renritor.db.netsuite.model.NetSuiteDatasource;

import org.jkiss.dbeaver.ext.generic.GenericDataSourceProvider;

public class NetSuiteDatasourceProvider extends GenericDataSourceProvider<NetSuiteDatasource> {

    public NetSuiteDatasourceProvider() {
        super(NetSuiteDatasource.class);
    }

    @Override
    public long getFeatures() {
        return 3;
    }
}
