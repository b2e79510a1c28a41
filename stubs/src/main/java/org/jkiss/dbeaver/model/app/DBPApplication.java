// Stand-in for the host platform: the running application, desktop or headless.
package org.jkiss.dbeaver.model.app;

public interface DBPApplication {

    boolean isHeadlessMode();
}
