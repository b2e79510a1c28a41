// Stand-in for the host platform: a call that this data source does not support.
package org.jkiss.dbeaver.model.exec;

public class DBCFeatureNotSupportedException extends DBCException {

    public DBCFeatureNotSupportedException() {
        super("Feature not supported");
    }
}
