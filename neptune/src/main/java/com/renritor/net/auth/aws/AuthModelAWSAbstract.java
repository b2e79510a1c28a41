/*
 * Maps the four AWS sign-in values between a connection's auth properties and a credentials
 * object, in both directions, under the same four keys. Subclasses choose the concrete credentials
 * type through createCredentials and say which extra prompts apply.
 */
package com.renritor.net.auth.aws;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.access.DBAAuthModel;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;

/**
 * Sign-in with AWS keys, kept in the connection's auth properties "awsAccessKey", "awsSecretKey",
 * "awsSessionToken" and "awsRegion".
 */
public abstract class AuthModelAWSAbstract implements DBAAuthModel<AuthModelAWSCredentials> {

    /**
     * loadCredentials and saveCredentials both use these keys, so renaming one leaves values
     * already saved under the old name unread.
     */
    public static final String PROP_ACCESS_KEY = "awsAccessKey";
    public static final String PROP_SECRET_KEY = "awsSecretKey";
    public static final String PROP_SESSION_TOKEN = "awsSessionToken";
    public static final String PROP_REGION = "awsRegion";

    @Override
    public AuthModelAWSCredentials loadCredentials(DBPDataSourceContainer dataSource, DBPConnectionConfiguration configuration) {
        // createCredentials is left to the subclass, so the subclass decides the concrete type
        // that is filled here the same way for every model.
        AuthModelAWSCredentials credentials = createCredentials();
        credentials.setAccessKey(configuration.getAuthProperty(PROP_ACCESS_KEY));
        credentials.setSecretKey(configuration.getAuthProperty(PROP_SECRET_KEY));
        credentials.setSessionToken(configuration.getAuthProperty(PROP_SESSION_TOKEN));
        credentials.setRegion(configuration.getAuthProperty(PROP_REGION));
        return credentials;
    }

    @Override
    public void saveCredentials(DBPDataSourceContainer dataSource, DBPConnectionConfiguration configuration, AuthModelAWSCredentials credentials) {
        // Every property is written, null or empty ones included, so a value cleared in the
        // credentials is passed to the configuration as it stands.
        configuration.setAuthProperty(PROP_ACCESS_KEY, credentials.getAccessKey());
        configuration.setAuthProperty(PROP_SECRET_KEY, credentials.getSecretKey());
        configuration.setAuthProperty(PROP_SESSION_TOKEN, credentials.getSessionToken());
        configuration.setAuthProperty(PROP_REGION, credentials.getRegion());
    }

    /** Whether a database user name is asked for beside the AWS keys. */
    public abstract boolean supportsDatabaseUser();

    /** Whether the region is asked for. */
    public abstract boolean supportsRegion();
}
