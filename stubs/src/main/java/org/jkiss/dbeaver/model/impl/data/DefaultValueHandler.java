// Stand-in for the host platform: handles values as the driver gives them.
package org.jkiss.dbeaver.model.impl.data;

import org.jkiss.dbeaver.model.impl.jdbc.data.handlers.JDBCObjectValueHandler;

public class DefaultValueHandler extends JDBCObjectValueHandler {

    public static final DefaultValueHandler INSTANCE = new DefaultValueHandler();
}
