// Stand-in for the host platform: DB2 catalog table type codes.
package org.jkiss.dbeaver.ext.db2.model.dict;

public enum DB2TableType {
    A,
    G,
    H,
    L,
    N,
    S,
    T,
    U,
    V,
    W
}
