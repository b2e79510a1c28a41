/*
 * PostgreSQL schema extended with EDB packages, which it loads through a lookup cache filtered by
 * the schema's object id. The cache builds one query against pg_catalog.edb_package, left-joined
 * to pg_description for comments, and optionally narrows it to a single package name. Each row
 * returned becomes an EDBPackage. A schema named sys is also flagged as a system schema.
 */
package com.renritor.db.edb.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.postgresql.model.PostgreDatabase;
import org.jkiss.dbeaver.ext.postgresql.model.PostgreRole;
import org.jkiss.dbeaver.ext.postgresql.model.PostgreSchema;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;
import org.jkiss.dbeaver.model.impl.jdbc.cache.JDBCObjectLookupCache;
import org.jkiss.dbeaver.model.meta.Association;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class EDBSchema
        extends PostgreSchema {

    private static final String SYSTEM_SCHEMA_NAME = "sys";

    private EDBPackageCache packageCache = new EDBPackageCache();

    public EDBSchema(PostgreDatabase database, String name, ResultSet dbResult) throws SQLException {
        super(database, name, dbResult);
    }

    public EDBSchema(PostgreDatabase database, String name, PostgreRole owner) {
        super(database, name, owner);
    }

    @Override
    public boolean isSystem() {
        // Besides whatever the base class treats as system, a schema counts when its name equals
        // sys exactly, so SYS or Sys does not match.
        return super.isSystem() || SYSTEM_SCHEMA_NAME.equals(name);
    }

    public EDBPackageCache getPackageCache() {
        return packageCache;
    }

    @Association
    public Collection<EDBPackage> getPackages(DBRProgressMonitor monitor) throws DBException {
        return packageCache.getAllObjects(monitor, this);
    }

    public EDBPackage getPackage(DBRProgressMonitor monitor, String packageName) throws DBException {
        return packageCache.getObject(monitor, this, packageName);
    }

    static class EDBPackageCache extends JDBCObjectLookupCache<EDBSchema, EDBPackage> {
        @Override
        public JDBCStatement prepareLookupStatement(JDBCSession session,
                                                    EDBSchema owner,
                                                    EDBPackage edbPackage,
                                                    String objectName) throws SQLException {
            // With neither a package nor a name given, the statement lists every package in the
            // schema; otherwise a second placeholder filters on pkgname. The left join keeps
            // packages that have no comment, and their description comes back null.
            final JDBCPreparedStatement dbStat = session.prepareStatement("" +
                    "Select ep.oid, ep.pkgname, ep.pkgheadsrc, ep.pkgbodysrc, pd.description from pg_catalog.edb_package ep left join pg_catalog.pg_description pd\n" +
                    "on pd.objoid = ep.\"oid\" where ep.pkgnamespace = ?" +
                    (edbPackage == null && objectName == null ? "" : " \nAND pkgname = ?"));

            dbStat.setLong(1, owner.getObjectId());
            if (edbPackage != null || objectName != null) {
                // An existing package's own name takes priority over objectName; for example, with
                // package pay and objectName x, the value 'pay' is bound.
                dbStat.setString(2, edbPackage != null ? edbPackage.getName() : objectName);
            }

            return dbStat;
        }

        @Override
        protected EDBPackage fetchObject(JDBCSession session, EDBSchema owner, JDBCResultSet dbResult) {
            // Each row becomes one package owned by this schema, and EDBPackage's constructor
            // reads the row's columns.
            return new EDBPackage(owner, dbResult);
        }

    }

}
