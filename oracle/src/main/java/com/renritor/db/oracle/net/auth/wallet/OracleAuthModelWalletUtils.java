package com.renritor.db.oracle.net.auth.wallet;

import java.util.Properties;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.utils.CommonUtils;

/**
 * Reads the wallet folder that the wallet settings panel saves (auth property
 * {@value #PROP_WALLET_DIR}) and hands it to the driver: the wallet for sign-in and the folder's
 * network files (tnsnames.ora, sqlnet.ora).
 */
public final class OracleAuthModelWalletUtils {

    public static final String PROP_WALLET_DIR = "oracle.wallet.dir";
    public static final String CONNECTION_PROP_WALLET_LOCATION = "oracle.net.wallet_location";
    public static final String CONNECTION_PROP_TNS_ADMIN = "oracle.net.tns_admin";

    private OracleAuthModelWalletUtils() {
    }

    public static void loadWalletCredentials(DBPConnectionConfiguration configuration, OracleAuthModelWalletCredentials credentials) {
        // Trimmed so that spaces around the folder do not end up in the driver properties.
        credentials.setWalletDirectory(CommonUtils.trim(configuration.getAuthProperty(PROP_WALLET_DIR)));
    }

    /**
     * Nothing is added without a wallet folder.
     */
    public static void prepareWalletConnectionProperties(
        DBPDataSource dataSource,
        OracleAuthModelWalletCredentials credentials,
        DBPConnectionConfiguration configuration,
        Properties properties
    ) {
        String directory = credentials.getWalletDirectory();
        if (CommonUtils.isEmpty(directory)) {
            return;
        }
        // The folder goes in verbatim, so /opt/w gives
        // (SOURCE=(METHOD=FILE)(METHOD_DATA=(DIRECTORY=/opt/w))).
        properties.setProperty(CONNECTION_PROP_WALLET_LOCATION, "(SOURCE=(METHOD=FILE)(METHOD_DATA=(DIRECTORY=" + directory + ")))");
        // The same folder is the TNS admin folder, so tnsnames.ora and sqlnet.ora are read from
        // the wallet folder.
        properties.setProperty(CONNECTION_PROP_TNS_ADMIN, directory);
    }
}
