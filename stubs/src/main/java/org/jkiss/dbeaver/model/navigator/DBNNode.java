// Stand-in for the host platform: a node of the navigator tree.
package org.jkiss.dbeaver.model.navigator;

public abstract class DBNNode {
}
