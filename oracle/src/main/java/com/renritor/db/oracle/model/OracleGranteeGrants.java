/*
 * Builds the full grant list for an Oracle user or role: every role the data source knows, plus
 * every system privilege that SYSTEM_PRIVILEGE_MAP lists with PROPERTY 0, each marked as granted
 * or not. The grantee is refreshed first, so its role and privilege lists reflect the server.
 * Roles come first and privileges second, each group sorted by name through a TreeMap. The same
 * server state therefore always yields the same order, which lets grant lists be compared position
 * by position.
 */
package com.renritor.db.oracle.model;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.oracle.model.OracleGrantee;
import org.jkiss.dbeaver.ext.oracle.model.OraclePrivRole;
import org.jkiss.dbeaver.ext.oracle.model.OraclePrivSystem;
import org.jkiss.dbeaver.ext.oracle.model.OracleRole;
import org.jkiss.dbeaver.ext.oracle.model.OracleUser;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class OracleGranteeGrants {

    /**
     * One entry of the list. role is false for system privileges, and defaultRole and
     * defaultRoleAllowed are only ever set for roles.
     */
    public record Grant(
        String name,
        boolean role,
        boolean granted,
        boolean adminOption,
        boolean defaultRole,
        boolean defaultRoleAllowed) {}

    public static List<Grant> load(DBRProgressMonitor monitor, OracleGrantee grantee) throws DBException {
        grantee.refreshObject(monitor);

        Map<String, Grant> roles = new TreeMap<>();
        for (OracleRole role : grantee.getDataSource().getRoles(monitor)) {
            // A role is not offered as a grant to itself.
            if (grantee instanceof OracleRole && grantee.getName().equals(role.getName())) {
                continue;
            }
            roles.put(
                role.getName(),
                new Grant(role.getName(), true, false, false, false, role.isDefaultRoleAllowed()));
        }
        for (OraclePrivRole grant : grantee.getRolePrivs(monitor)) {
            // A granted role missing from the data source's role list is still added as granted,
            // with defaultRoleAllowed false.
            Grant role = roles.get(grant.getName());
            boolean defaultRoleAllowed = role != null && role.defaultRoleAllowed();
            // defaultRole is true only for users, and only when the role allows default use and
            // the grant marks it as default.
            roles.put(grant.getName(), new Grant(
                grant.getName(),
                true,
                true,
                grant.isAdminOption(),
                grantee instanceof OracleUser && defaultRoleAllowed && grant.isDefaultRole(),
                defaultRoleAllowed));
        }

        Map<String, Grant> privileges = new TreeMap<>();
        try (
            JDBCSession session = (JDBCSession) DBUtils.openMetaSession(monitor, grantee, "Load system privileges");
            JDBCStatement statement = session.createStatement();
            JDBCResultSet resultSet = statement.executeQuery(
                "SELECT NAME, PROPERTY FROM SYSTEM_PRIVILEGE_MAP ORDER BY NAME")) {
            while (resultSet.next()) {
                String name = resultSet.getString(1);
                // Only privileges with PROPERTY 0 are offered. Granted privileges outside that set
                // are skipped below.
                if (resultSet.getInt(2) == 0) {
                    privileges.put(name, new Grant(name, false, false, false, false, false));
                }
            }
        } catch (SQLException e) {
            throw new DBException("Error loading Oracle system privileges", e);
        }
        for (OraclePrivSystem grant : grantee.getSystemPrivs(monitor)) {
            if (privileges.containsKey(grant.getName())) {
                privileges.put(grant.getName(), new Grant(
                    grant.getName(),
                    false,
                    true,
                    grant.isAdminOption(),
                    false,
                    false));
            }
        }

        // The combined result is returned as an immutable list.
        List<Grant> grants = new ArrayList<>(roles.values());
        grants.addAll(privileges.values());
        return List.copyOf(grants);
    }
}
