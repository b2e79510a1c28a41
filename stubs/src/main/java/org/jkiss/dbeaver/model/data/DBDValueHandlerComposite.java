// Stand-in for the host platform: a value handler of values with parts (documents, structs).
package org.jkiss.dbeaver.model.data;

public interface DBDValueHandlerComposite extends DBDValueHandler {
}
