// Stand-in for the host platform: a named reference to an object that is found when resolved.
package org.jkiss.dbeaver.model.impl.struct;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectType;

public abstract class AbstractObjectReference<C> {

    private final String name;
    private final C container;

    /**
     * Keeps only name and container; the platform class also stores description, class and type.
     */
    protected AbstractObjectReference(String name, C container, String description, Class<?> objectClass, DBSObjectType type, String extraInfo) {
        this.name = name;
        this.container = container;
    }

    public abstract DBSObject resolveObject(DBRProgressMonitor monitor) throws DBException;

    public String getName() {
        return name;
    }

    public C getContainer() {
        return container;
    }

    @Override
    public String toString() {
        return name;
    }
}
