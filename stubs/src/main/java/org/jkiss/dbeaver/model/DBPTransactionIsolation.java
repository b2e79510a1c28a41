// Stand-in for the host platform: a transaction isolation level.
package org.jkiss.dbeaver.model;

public interface DBPTransactionIsolation {
}
