/*
 * AWS authentication model for Neptune that creates Neptune-specific credential objects, supports
 * a region and has no database user. Authentication puts the region into the connection
 * properties, resolves the AWS credentials, and publishes them as JVM-wide system properties.
 * Those properties are process-global, so the last connection to authenticate sets the values
 * every later reader sees, and because endAuthentication does nothing they stay set after the
 * connection ends.
 */
package com.renritor.db.neptune.model;

import com.renritor.net.auth.aws.AuthModelAWSAbstract;
import com.renritor.net.auth.aws.AuthModelAWSCredentials;
import com.renritor.net.auth.aws.AuthModelAWSNeptuneCredentials;

import java.util.Properties;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.utils.CommonUtils;

import software.amazon.awssdk.auth.credentials.AwsCredentials;
import software.amazon.awssdk.auth.credentials.AwsCredentialsProvider;
import software.amazon.awssdk.auth.credentials.AwsSessionCredentials;

public class AuthModelAWSNeptune extends AuthModelAWSAbstract {

    public static final String ID = "aws_neptune";

    @Override
    public AuthModelAWSCredentials createCredentials() {
        return new AuthModelAWSNeptuneCredentials();
    }

    @Override
    public Object initAuthentication(@NotNull DBRProgressMonitor monitor, @NotNull DBPDataSource dataSource, @NotNull AuthModelAWSCredentials credentials, @NotNull DBPConnectionConfiguration configuration, @NotNull Properties connProperties) throws DBException {
        // Resolved credentials are handed to the driver through the AWS system properties
        connProperties.put("serviceRegion", credentials.getRegion());

        AwsCredentialsProvider awsCredentialsProvider = credentials.getAuthCredentialsProvider(monitor, configuration);
        AwsCredentials awsCredentials = awsCredentialsProvider.resolveCredentials();

        // With an empty access key id, all three properties are cleared, so keys from an earlier
        // connection are not reused.
        if (!CommonUtils.isEmpty(awsCredentials.accessKeyId())) {
            System.setProperty("aws.accessKeyId", awsCredentials.accessKeyId());
            System.setProperty("aws.secretKey", awsCredentials.secretAccessKey());
            // A session token exists only for session credentials; otherwise any earlier token is
            // cleared so it is not paired with these keys.
            if (awsCredentials instanceof AwsSessionCredentials) {
                System.setProperty("aws.sessionToken", ((AwsSessionCredentials) awsCredentials).sessionToken());
            } else {
                System.clearProperty("aws.sessionToken");
            }
        } else {
            System.clearProperty("aws.accessKeyId");
            System.clearProperty("aws.secretKey");
            System.clearProperty("aws.sessionToken");
        }
        // The credentials object itself is returned as the authentication result.
        return credentials;
    }

    /**
     * Does nothing, so the system properties set during authentication remain after the connection
     * ends.
     */
    @Override
    public void endAuthentication(DBPDataSourceContainer dataSource, DBPConnectionConfiguration configuration, Properties connProperties) {
    }

    @Override
    public boolean supportsDatabaseUser()
    {
        return false;
    }
    @Override
    public boolean supportsRegion() {
        return true;
    }
}
