// Stand-in for the host platform: lists a server's sessions and changes them (kill...).
package org.jkiss.dbeaver.model.admin.sessions;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;

public interface DBAServerSessionManager<SESSION extends DBAServerSession> {

    DBPDataSource getDataSource();

    Collection<SESSION> getSessions(Map<String, Object> options) throws DBException;

    void alterSessions(List<SESSION> sessions, Map<String, Object> options) throws DBException;
}
