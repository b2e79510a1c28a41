// Stand-in for the host platform: a value with content (text or bytes) read from a column.
package org.jkiss.dbeaver.model.data;

public interface DBDContent {
}
