/*
 * Holds the OAuth client ID, the optional client secret and the refresh token, which the auth
 * model loads and saves and the token requests read. The setters turn null into an empty string
 * and trim it, so clientId and clientSecret are never null.
 */
package com.renritor.db.googlesheets.auth;

import org.jkiss.dbeaver.model.access.DBAAuthCredentials;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.meta.SecureProperty;
import org.jkiss.utils.CommonUtils;

public class GoogleSheetsOAuthCredentials implements DBAAuthCredentials {
    private String clientId = "";
    @SecureProperty
    private String clientSecret = "";
    @SecureProperty
    private String refreshToken;

    @Property(order = 1, required = true)
    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = CommonUtils.notEmpty(clientId).trim();
    }

    @Property(order = 2, password = true)
    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = CommonUtils.notEmpty(clientSecret).trim();
    }

    @Property(hidden = true)
    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    /**
     * Only the client ID is needed; the secret may stay empty and the refresh token may be null.
     */
    public boolean isComplete() {
        return !clientId.isBlank();
    }
}
