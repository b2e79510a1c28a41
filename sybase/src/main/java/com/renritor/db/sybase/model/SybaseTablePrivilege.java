/*
 * Holds one row of SYS.SYSTABLEPERM for a table. The grantee and grantor user ids and eight
 * permission flags are read once in the constructor, and the ids are resolved lazily to SybaseUser
 * objects through the data source's user list. Six flags have setters and updatable properties,
 * which SybaseTablePrivilegeManager turns into GRANT or REVOKE statements; updateCol and reference
 * are read-only. The object always reports itself as persisted, and its name combines the table
 * name with both ids.
 */
package com.renritor.db.sybase.model;

import java.util.Collection;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.access.DBAPrivilege;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCUtils;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class SybaseTablePrivilege implements DBAPrivilege {
    private static final Log log = Log.getLog(SybaseTablePrivilege.class);

    /**
     * A permission flag is false only when its column holds exactly this string.
     */
    private static final String NO_PERMISSION_SYMBOL = "N";

    private final SybaseTable table;
    /**
     * Raw user id from the grantee column; granteeUser caches the resolved user.
     */
    private long grantee;
    private SybaseUser granteeUser;
    private long grantor;
    private SybaseUser grantorUser;
    private boolean select;
    private boolean insert;
    private boolean delete;
    private boolean update;
    private boolean updateCol;
    private boolean alter;
    private boolean reference;
    private boolean truncate;

    SybaseTablePrivilege(SybaseTable table, JDBCResultSet dbResult) {
        this.table = table;

        grantee = JDBCUtils.safeGetLong(dbResult, "grantee");
        grantor = JDBCUtils.safeGetLong(dbResult, "grantor");
        // Any value other than "N", including a null string, sets the flag to true. For example,
        // "Y" gives true and "N" gives false.
        select = !NO_PERMISSION_SYMBOL.equals(JDBCUtils.safeGetString(dbResult, "selectauth"));
        insert = !NO_PERMISSION_SYMBOL.equals(JDBCUtils.safeGetString(dbResult, "insertauth"));
        delete = !NO_PERMISSION_SYMBOL.equals(JDBCUtils.safeGetString(dbResult, "deleteauth"));
        update = !NO_PERMISSION_SYMBOL.equals(JDBCUtils.safeGetString(dbResult, "updateauth"));
        updateCol = !NO_PERMISSION_SYMBOL.equals(JDBCUtils.safeGetString(dbResult, "updatecols"));
        alter = !NO_PERMISSION_SYMBOL.equals(JDBCUtils.safeGetString(dbResult, "alterauth"));
        reference = !NO_PERMISSION_SYMBOL.equals(JDBCUtils.safeGetString(dbResult, "referenceauth"));
        truncate = !NO_PERMISSION_SYMBOL.equals(JDBCUtils.safeGetString(dbResult, "truncateauth"));
    }

    @NotNull
    @Override
    public SybaseTable getParentObject() {
        return table;
    }

    @NotNull
    @Override
    public DBPDataSource getDataSource() {
        return table.getDataSource();
    }

    @Property(viewable = true, order = 1)
    public SybaseUser getGrantee(@NotNull DBRProgressMonitor monitor) {
        // The lookup scans every user for a matching id. The field stays null if the data source
        // is not a SybaseDataSource, if no id matches, or if loading fails (the failure is
        // logged), and the next call then tries again.
        if (granteeUser == null) {
            DBPDataSource dataSource = getDataSource();
            if (dataSource instanceof SybaseDataSource) {
                try {
                    Collection<SybaseUser> users = ((SybaseDataSource) dataSource).getUsers(monitor);
                    granteeUser = users.stream().filter(u -> u.getUserId() == grantee).findFirst().orElse(null);
                } catch (DBException e) {
                    log.error("Can't read users list from database", e);
                }
            }
        }
        return granteeUser;
    }

    @Property(viewable = true, order = 2)
    public SybaseUser getGrantor(@NotNull DBRProgressMonitor monitor) {
        // Same lazy lookup as getGrantee, keyed by the grantor id instead.
        if (grantorUser == null) {
            DBPDataSource dataSource = getDataSource();
            if (dataSource instanceof SybaseDataSource) {
                try {
                    Collection<SybaseUser> users = ((SybaseDataSource) dataSource).getUsers(monitor);
                    grantorUser = users.stream().filter(u -> u.getUserId() == grantor).findFirst().orElse(null);
                } catch (DBException e) {
                    log.error("Can't read users list from database", e);
                }
            }
        }
        return grantorUser;
    }

    @Property(viewable = true, updatable = true, order = 3)
    public boolean isSelect() {
        return select;
    }

    /**
     * Changes only the in-memory flag; the privilege manager builds the SQL from the change
     * command's properties.
     */
    public void setSelect(boolean select) {
        this.select = select;
    }

    @Property(viewable = true, updatable = true, order = 4)
    public boolean isInsert() {
        return insert;
    }

    public void setInsert(boolean insert) {
        this.insert = insert;
    }

    @Property(viewable = true, updatable = true, order = 5)
    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    @Property(viewable = true, updatable = true, order = 6)
    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    @Property(viewable = true, order = 7)
    public boolean isUpdateCol() {
        return updateCol;
    }

    @Property(viewable = true, updatable = true, order = 8)
    public boolean isAlter() {
        return alter;
    }

    public void setAlter(boolean alter) {
        this.alter = alter;
    }

    @Property(viewable = true, order = 9)
    public boolean isReference() {
        return reference;
    }

    @Property(viewable = true, updatable = true, order = 10)
    public boolean isTruncate() {
        return truncate;
    }

    public void setTruncate(boolean truncate) {
        this.truncate = truncate;
    }

    @NotNull
    @Override
    public String getName() {
        // Example: table orders with grantee 105 and grantor 1 gives orders_105_1, so two rows
        // that differ only in grantor get distinct names.
        return table.getName() + "_" + grantee + "_" + grantor;
    }

    @Nullable
    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public boolean isPersisted() {
        // Always true, because every instance is built from a database row.
        return true;
    }
}
