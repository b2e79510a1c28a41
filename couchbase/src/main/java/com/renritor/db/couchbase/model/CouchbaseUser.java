/*
 * Wraps a driver user record from the local-domain user listing as a property-sheet object. Its
 * name, id, domain and roles are read from the wrapped record on demand. Roles are flattened to
 * strings and tagged with their bucket when they have one.
 */
package com.renritor.db.couchbase.model;

import com.couchbase.client.java.cluster.AuthDomain;
import com.couchbase.client.java.cluster.User;
import com.couchbase.client.java.cluster.UserRole;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.access.DBAUser;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class CouchbaseUser implements DBAUser {

    private static final Log log = Log.getLog(CouchbaseUser.class);

    private final CouchbaseDataSource dataSource;
    private User user;

    public CouchbaseUser(CouchbaseDataSource dataSource, User user) {
        this.dataSource = dataSource;
        this.user = user;
    }

    @NotNull
    @Override
    public CouchbaseDataSource getDataSource() {
        return dataSource;
    }

    @NotNull
    @Property(viewable = true, editable = true, order = 1)
    public String getName() {
        return user.name();
    }

    @Property(viewable = true, editable = true, order = 2)
    public String getUserId() {
        return user.userId();
    }

    @Property(viewable = true, editable = true, order = 3)
    public AuthDomain getDomain() {
        return user.domain();
    }

    @Property(viewable = true, editable = true, order = 4)
    public List<String> getRoles() {
        // Built anew on each call. A cluster-wide role stays as its bare name, while a
        // bucket-scoped role becomes role@bucket; for example, role bucket_admin on bucket travel
        // gives bucket_admin@travel.
        List<String> roleList = new ArrayList<>();
        for (UserRole role : user.roles()) {
            if (role.bucket() == null) {
                roleList.add(role.role());
            } else {
                roleList.add(role.role() + "@" + role.bucket());
            }
        }
        return roleList;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public DBSObject getParentObject() {
        // The parent is the data source's container, as in CouchbaseNode.
        return dataSource.getContainer();
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

}
