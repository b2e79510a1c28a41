// Stand-in for the host platform: the kind of a value.
package org.jkiss.dbeaver.model;

/**
 * The real enum also has BINARY, CONTENT, REFERENCE, ROWID and UNKNOWN, so ordinals differ.
 */
public enum DBPDataKind {
    BOOLEAN,
    NUMERIC,
    STRING,
    DATETIME,
    STRUCT,
    DOCUMENT,
    ARRAY,
    OBJECT,
    ANY
}
