package com.renritor.db.google.auth;

/**
 * How a Google Cloud connection authenticates. Stored by constant name; shown by title, in
 * declaration order.
 */
public enum GCAuthType {

    /** A service account, from its key file (*.p12 or *.json) or the application default credentials. */
    SERVICE_ACCOUNT("Service account");

    /**
     * Display text only. Settings store the constant name, and an unrecognised stored name loads
     * as SERVICE_ACCOUNT.
     */
    private final String title;

    GCAuthType(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
