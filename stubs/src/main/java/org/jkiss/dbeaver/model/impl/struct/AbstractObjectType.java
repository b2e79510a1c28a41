// Stand-in for the host platform: a kind of database object, with its name, icon and class.
package org.jkiss.dbeaver.model.impl.struct;

import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.struct.DBSObjectType;

public class AbstractObjectType implements DBSObjectType {

    private final String typeName;

    /**
     * Only the name is kept here; the platform's class also exposes the description, image and
     * class.
     */
    public AbstractObjectType(String typeName, String description, DBPImage image, Class<?> typeClass) {
        this.typeName = typeName;
    }

    @Override
    public String getTypeName() {
        return typeName;
    }
}
