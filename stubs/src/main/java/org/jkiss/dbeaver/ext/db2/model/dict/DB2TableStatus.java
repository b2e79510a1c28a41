// Stand-in for the host platform: DB2 catalog table status codes.
package org.jkiss.dbeaver.ext.db2.model.dict;

public enum DB2TableStatus {
    C,
    N,
    X
}
