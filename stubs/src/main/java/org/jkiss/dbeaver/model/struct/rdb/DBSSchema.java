// Stand-in for the host platform: a schema of a database.
package org.jkiss.dbeaver.model.struct.rdb;

import org.jkiss.dbeaver.model.struct.DBSObjectContainer;

public interface DBSSchema extends DBSObjectContainer {
}
