// Stand-in for the host platform: a cache read by one query, which can also look one object up by name.
package org.jkiss.dbeaver.model.impl.jdbc.cache;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.DBSObjectCache;

public abstract class JDBCObjectLookupCache<OWNER extends DBSObject, OBJECT extends DBSObject> implements DBSObjectCache<OWNER, OBJECT> {

    private List<OBJECT> objects;
    /** New objects cached before the others were read. */
    private final List<OBJECT> added = new ArrayList<>();

    /** The query for all the owner's objects, or (object or name given) for that one. */
    public abstract JDBCStatement prepareLookupStatement(JDBCSession session, OWNER owner, OBJECT object, String objectName) throws SQLException;

    protected abstract OBJECT fetchObject(JDBCSession session, OWNER owner, JDBCResultSet dbResult) throws SQLException, DBException;

    @Override
    public synchronized List<OBJECT> getAllObjects(DBRProgressMonitor monitor, OWNER owner) throws DBException {
        if (objects == null) {
            objects = read(monitor, owner, null);
            objects.addAll(added);
            added.clear();
        }
        return objects;
    }

    /** From the objects read, or else looked up by name. */
    @Override
    public synchronized OBJECT getObject(DBRProgressMonitor monitor, OWNER owner, String name) throws DBException {
        if (objects != null) {
            return objects.stream().filter(object -> object.getName().equals(name)).findFirst().orElse(null);
        }
        // Queries on every call and keeps nothing it finds; DBeaver checks its cache first and
        // caches the object found.
        List<OBJECT> found = read(monitor, owner, name);
        return !found.isEmpty() ? found.getFirst() : added.stream().filter(object -> object.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public synchronized void cacheObject(OBJECT object) {
        (objects != null ? objects : added).add(object);
    }

    @Override
    public synchronized void clearCache() {
        objects = null;
    }

    /** The objects read or added so far, without reading. */
    public synchronized List<OBJECT> getCachedObjects() {
        return objects != null ? objects : added;
    }

    private List<OBJECT> read(DBRProgressMonitor monitor, OWNER owner, String name) throws DBException {
        List<OBJECT> result = new ArrayList<>();
        try (JDBCSession session = (JDBCSession) DBUtils.openMetaSession(monitor, owner, "Read objects of " + owner.getName());
             JDBCPreparedStatement dbStat = (JDBCPreparedStatement) prepareLookupStatement(session, owner, null, name);
             JDBCResultSet dbResult = dbStat.executeQuery()) {
            while (dbResult.next()) {
                result.add(fetchObject(session, owner, dbResult));
            }
        } catch (SQLException e) {
            throw new DBException(e.getMessage(), e);
        }
        return result;
    }
}
