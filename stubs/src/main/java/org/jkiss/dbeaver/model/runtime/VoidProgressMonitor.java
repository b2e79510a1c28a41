// Stand-in for the host platform: a monitor that shows nothing.
package org.jkiss.dbeaver.model.runtime;

public class VoidProgressMonitor implements DBRProgressMonitor {
}
