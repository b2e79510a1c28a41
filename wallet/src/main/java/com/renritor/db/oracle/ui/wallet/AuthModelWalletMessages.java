/*
 * Localized label and tooltip strings for the wallet folder field; NLS fills the static fields
 * from the BUNDLE_NAME bundle when the class loads.
 */
package com.renritor.db.oracle.ui.wallet;

import org.eclipse.osgi.util.NLS;

public class AuthModelWalletMessages {
    private static final String BUNDLE_NAME = "com.renritor.db.oracle.ui.wallet.AuthModelWalletMessages";

    public static String model_wallet_folder;

    public static String model_wallet_folder_help;
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, AuthModelWalletMessages.class);
    }

    private AuthModelWalletMessages() {}
}
