// Stand-in for the host platform: a value richer than a plain Java object.
package org.jkiss.dbeaver.model.data;

public interface DBDValue {

    Object getRawValue();

    boolean isModified();

    default boolean isNull() {
        return getRawValue() == null;
    }

    /** Frees what the value holds (a stream, a locator). */
    default void release() {
    }
}
