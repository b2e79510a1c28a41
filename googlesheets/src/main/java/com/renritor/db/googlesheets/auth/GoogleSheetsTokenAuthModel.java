/*
 * Supplies a fixed Google access token to the driver. The token is kept as an auth property.
 * loadCredentials falls back to the plain accessToken driver property when the auth property is
 * null, and saveCredentials moves the token into the auth property and deletes the driver
 * property. The token is copied into the connection properties only when secured properties are
 * collected and the credentials report complete.
 */
package com.renritor.db.googlesheets.auth;

import java.util.Properties;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.access.DBAAuthModel;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class GoogleSheetsTokenAuthModel implements DBAAuthModel<GoogleSheetsTokenCredentials> {
    public static final String DRIVER_ACCESS_TOKEN = "accessToken";

    private static final String AUTH_ACCESS_TOKEN = "googlesheets.accessToken";

    @Override
    public GoogleSheetsTokenCredentials createCredentials() {
        return new GoogleSheetsTokenCredentials();
    }

    @Override
    public GoogleSheetsTokenCredentials loadCredentials(
            DBPDataSourceContainer dataSource,
            DBPConnectionConfiguration configuration
    ) {
        GoogleSheetsTokenCredentials credentials = createCredentials();
        String token = configuration.getAuthProperty(AUTH_ACCESS_TOKEN);
        // Only a missing (null) auth property triggers the fallback to the driver property.
        credentials.setAccessToken(token == null ? configuration.getProperty(DRIVER_ACCESS_TOKEN) : token);
        return credentials;
    }

    @Override
    public GoogleSheetsTokenCredentials initAuthentication(
            DBRProgressMonitor monitor,
            DBPDataSource dataSource,
            GoogleSheetsTokenCredentials credentials,
            DBPConnectionConfiguration configuration,
            Properties properties
    ) {
        // Secured properties are requested, so a complete token is placed in the properties for
        // this connection.
        collectConnectionProperties(dataSource.getContainer(), credentials, configuration, properties, true);
        return credentials;
    }

    @Override
    public void saveCredentials(
            DBPDataSourceContainer dataSource,
            DBPConnectionConfiguration configuration,
            GoogleSheetsTokenCredentials credentials
    ) {
        configuration.setAuthProperty(AUTH_ACCESS_TOKEN, credentials.getAccessToken());
        // Removing the driver property after saving leaves the token in one place only.
        configuration.removeProperty(DRIVER_ACCESS_TOKEN);
    }

    @Override
    public void collectConnectionProperties(
            DBPDataSourceContainer dataSource,
            GoogleSheetsTokenCredentials credentials,
            DBPConnectionConfiguration configuration,
            Properties properties,
            boolean collectSecuredProps
    ) {
        // The token is always removed first, so incomplete credentials or a non-secured collection
        // leave no token behind.
        properties.remove(DRIVER_ACCESS_TOKEN);
        if (collectSecuredProps && credentials.isComplete()) {
            properties.setProperty(DRIVER_ACCESS_TOKEN, credentials.getAccessToken());
        }
    }

    public void endAuthentication(
            DBPDataSourceContainer dataSource,
            DBPConnectionConfiguration configuration,
            Properties properties
    ) {
        // Strips the token from the properties once authentication ends.
        properties.remove(DRIVER_ACCESS_TOKEN);
    }

    @Override
    public void refreshCredentials(
            DBRProgressMonitor monitor,
            DBPDataSourceContainer dataSource,
            DBPConnectionConfiguration configuration,
            GoogleSheetsTokenCredentials credentials
    ) {
    }
}
