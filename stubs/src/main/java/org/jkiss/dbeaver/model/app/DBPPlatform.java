// Stand-in for the host platform: the running platform.
package org.jkiss.dbeaver.model.app;

import org.jkiss.dbeaver.model.navigator.DBNModel;

public interface DBPPlatform {

    DBNModel getNavigatorModel();
}
