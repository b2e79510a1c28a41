// Stand-in for the host platform: a cache of the objects of one kind that an owner holds.
package org.jkiss.dbeaver.model.struct.cache;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public abstract class BasicObjectCache<OWNER extends DBSObject, OBJECT extends DBSObject> implements DBSObjectCache<OWNER, OBJECT> {

    private List<OBJECT> objects = new ArrayList<>();
    private boolean fullyCached;

    @Override
    public OBJECT getObject(DBRProgressMonitor monitor, OWNER owner, String name) throws DBException {
        for (OBJECT object : getAllObjects(monitor, owner)) {
            if (object.getName().equals(name)) {
                return object;
            }
        }
        return null;
    }

    public List<OBJECT> getCachedObjects() {
        return new ArrayList<>(objects);
    }

    public boolean isFullyCached() {
        return fullyCached;
    }

    public void setCache(List<OBJECT> objects) {
        this.objects = new ArrayList<>(objects);
        this.fullyCached = true;
    }

    @Override
    public void cacheObject(OBJECT object) {
        objects.add(object);
    }

    public void clearCache() {
        objects = new ArrayList<>();
        fullyCached = false;
    }
}
