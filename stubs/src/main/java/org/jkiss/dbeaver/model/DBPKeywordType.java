// Stand-in for the host platform: the kind of a reserved word of a dialect.
package org.jkiss.dbeaver.model;

public enum DBPKeywordType {
    KEYWORD,
    FUNCTION,
    TYPE,
    OTHER
}
