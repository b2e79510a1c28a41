// Stand-in for the host platform: Oracle connection constants.
package org.jkiss.dbeaver.ext.oracle.model;

import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;

public class OracleConstants {

    /** Provider property that holds how the connection names the server (BASIC, TNS, CUSTOM, or a part's own type). */
    public static final String PROP_CONNECTION_TYPE = "@dbeaver-connection-type@";

    public enum ConnectionType {
        BASIC, TNS, CUSTOM;

        public static boolean isType(DBPConnectionConfiguration configuration, String type) {
            return type.equalsIgnoreCase(configuration.getProviderProperty(PROP_CONNECTION_TYPE));
        }
    }
}
