/*
 * Makes a new etcd key object under a chosen container, then writes it to etcd. createNewObject
 * returns an unsaved EtcdKeyWithValue with an empty name. Its name and value are filled in before
 * saveNewObject puts them through a meta session's key-value client. The put waits at most the
 * data source's request timeout, and the key is marked persisted only once the put has returned.
 */
package com.renritor.db.etcd.edit;

import com.renritor.db.etcd.EtcdUtils;
import com.renritor.db.etcd.exec.EtcdSession;
import com.renritor.db.etcd.model.EtcdDataSource;
import com.renritor.db.etcd.model.EtcdKey;
import com.renritor.db.etcd.model.EtcdKeyWithValue;

import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEObjectMaker;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * Makes new keys under a folder (or at the top of the key space) and writes them, with their
 * values, to etcd.
 */
public class EtcdKeyManager implements DBEObjectMaker<EtcdKeyWithValue, DBSObject> {

    @Override
    public EtcdKeyWithValue createNewObject(DBRProgressMonitor monitor, DBECommandContext commandContext, Object container,
                                            Object copyFrom, Map<String, Object> options) {
        // Casting to DBSObject and then to EtcdDataSource throws ClassCastException for any
        // container not on an etcd connection.
        EtcdDataSource dataSource = (EtcdDataSource) ((DBSObject) container).getDataSource();
        // A folder container becomes the parent, so the full name is the folder's path, the
        // divider and the new name. With "app", divider "/" and name "port", that is "app/port".
        // Any other container, such as the data source itself, gives a top-level key.
        return new EtcdKeyWithValue(dataSource, container instanceof EtcdKey folder ? folder : null, "");
    }

    @Override
    public void saveNewObject(DBRProgressMonitor monitor, EtcdKeyWithValue key) throws DBException {
        // The session closes at the end of the block, but its close leaves the shared jetcd client
        // open.
        try (EtcdSession session = (EtcdSession) DBUtils.openMetaSession(monitor, key, "Create etcd key")) {
            EtcdUtils.await(session.getKvClient().put(
                    EtcdUtils.stringToByteSequence(key.getFullyQualifiedName(DBPEvaluationContext.DML)),
                    EtcdUtils.stringToByteSequence(key.getValue())),
                key.getDataSource().getRequestTimeout(), "writing etcd key");
        }
        // Reached only if the put did not throw.
        key.setPersisted(true);
    }
}
