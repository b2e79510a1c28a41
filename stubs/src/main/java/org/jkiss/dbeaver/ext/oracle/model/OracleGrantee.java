// Stand-in for the host platform: a user or role, with the roles and system privileges granted to it.
package org.jkiss.dbeaver.ext.oracle.model;

import java.util.Collection;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.meta.Association;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public abstract class OracleGrantee implements DBSObject {

    private final OracleDataSource dataSource;
    protected String name;
    private final OracleCatalogCache<OracleGrantee, OraclePrivRole> rolePrivCache = new OracleCatalogCache<>(
        "SELECT GRANTED_ROLE, ADMIN_OPTION, DEFAULT_ROLE FROM DBA_ROLE_PRIVS WHERE GRANTEE = ?", "GRANTED_ROLE", "GRANTED_ROLE",
        grantee -> List.of(grantee.getName()), OraclePrivRole::new);
    private final OracleCatalogCache<OracleGrantee, OraclePrivSystem> systemPrivCache = new OracleCatalogCache<>(
        "SELECT PRIVILEGE, ADMIN_OPTION FROM DBA_SYS_PRIVS WHERE GRANTEE = ?", "PRIVILEGE", "PRIVILEGE",
        grantee -> List.of(grantee.getName()), OraclePrivSystem::new);

    protected OracleGrantee(OracleDataSource dataSource, String name) {
        this.dataSource = dataSource;
        this.name = name;
    }

    @Association
    public Collection<OraclePrivRole> getRolePrivs(DBRProgressMonitor monitor) throws DBException {
        return rolePrivCache.getAllObjects(monitor, this);
    }

    @Association
    public Collection<OraclePrivSystem> getSystemPrivs(DBRProgressMonitor monitor) throws DBException {
        return systemPrivCache.getAllObjects(monitor, this);
    }

    /** Forgets the grants read, so that they are read again. */
    public DBSObject refreshObject(DBRProgressMonitor monitor) throws DBException {
        rolePrivCache.clearCache();
        systemPrivCache.clearCache();
        return this;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public DBSObject getParentObject() {
        return dataSource;
    }

    @Override
    public OracleDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public boolean isPersisted() {
        return name != null;
    }
}
