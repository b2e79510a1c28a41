// Stand-in for the host platform: where a name is to be used.
package org.jkiss.dbeaver.model;

public enum DBPEvaluationContext {
    DDL,
    DML
}
