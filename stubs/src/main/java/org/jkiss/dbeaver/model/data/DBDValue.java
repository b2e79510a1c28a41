// Stand-in for the host platform: a value richer than a plain Java object.
package org.jkiss.dbeaver.model.data;

public interface DBDValue {

    Object getRawValue();

    boolean isModified();
}
