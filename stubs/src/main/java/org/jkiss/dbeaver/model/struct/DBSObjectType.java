// Stand-in for the host platform: a kind of database object.
package org.jkiss.dbeaver.model.struct;

public interface DBSObjectType {

    String getTypeName();
}
