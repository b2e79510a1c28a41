/*
 * Holds the plugin's localized UI strings as public static fields that NLS fills once, when the
 * class loads. The auth configurators and the browser handler read these fields directly.
 */
package com.renritor.db.googlesheets.ui;

import org.eclipse.osgi.util.NLS;

/**
 * UI texts of the Google Sheets driver plugin.
 */
public class GoogleSheetsUIMessages extends NLS {

    public static String token_access_token;
    public static String token_remember;
    public static String token_description;

    public static String oauth_client_id;
    public static String oauth_client_secret;
    public static String oauth_remember;
    public static String oauth_sign_in_again;
    public static String oauth_description;

    public static String cell_formula;
    public static String cell_value;

    public static String browser_open_title;
    public static String browser_open_error;

    static {
        // Loads the bundle named after this class and assigns each value to the static field whose
        // name matches its key.
        NLS.initializeMessages(GoogleSheetsUIMessages.class.getName(), GoogleSheetsUIMessages.class);
    }

    private GoogleSheetsUIMessages() {
    }
}
