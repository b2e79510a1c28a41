// Stand-in for the host platform: an array or collection value.
package org.jkiss.dbeaver.model.data;

public interface DBDCollection {

    Object getRawValue();
}
