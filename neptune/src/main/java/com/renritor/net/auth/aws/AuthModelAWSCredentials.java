/*
 * Holds one connection's AWS values as plain fields and turns them into an SDK credentials
 * provider on request. AuthModelAWSAbstract fills and reads the fields, and which provider comes
 * back depends only on whether the access key and the session token are empty.
 */
package com.renritor.net.auth.aws;

import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.utils.CommonUtils;

import software.amazon.awssdk.auth.credentials.AnonymousCredentialsProvider;
import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.AwsCredentialsProvider;
import software.amazon.awssdk.auth.credentials.AwsSessionCredentials;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;

/** AWS keys of a connection: an access key with its secret key, an optional session token, and the region. */
public class AuthModelAWSCredentials {

    /**
     * All four fields start null and the setters check nothing; only getAuthCredentialsProvider
     * looks at the values.
     */
    private String accessKey;
    private String secretKey;
    private String sessionToken;
    private String region;

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /** Session keys when there is a session token, static keys otherwise, and anonymous ones without an access key. */
    public AwsCredentialsProvider getAuthCredentialsProvider(DBRProgressMonitor monitor, DBPConnectionConfiguration configuration) {
        // An empty or null access key decides alone: the secret key and token are then not looked
        // at.
        if (CommonUtils.isEmpty(accessKey)) {
            return AnonymousCredentialsProvider.create();
        }
        // Example: key "AK", secret "S" and token "" give basic credentials of key and secret; the
        // same with token "T" gives session credentials of all three.
        return StaticCredentialsProvider.create(CommonUtils.isEmpty(sessionToken)
            ? AwsBasicCredentials.create(accessKey, secretKey)
            : AwsSessionCredentials.create(accessKey, secretKey, sessionToken));
    }
}
