/*
 * Holds the access token for token authentication: the field is marked secure, the getter exposes
 * it as a required password property, and the credentials are complete only when the token is
 * non-null and not blank.
 */
package com.renritor.db.googlesheets.auth;

import org.jkiss.dbeaver.model.access.DBAAuthCredentials;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.meta.SecureProperty;

/**
 * The OAuth access token that the user gives for Google Sheets.
 */
public class GoogleSheetsTokenCredentials implements DBAAuthCredentials {
    @SecureProperty
    private String accessToken;

    @Property(order = 1, required = true, password = true)
    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public boolean isComplete() {
        return accessToken != null && !accessToken.isBlank();
    }
}
