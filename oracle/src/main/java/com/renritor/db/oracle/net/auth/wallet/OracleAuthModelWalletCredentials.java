package com.renritor.db.oracle.net.auth.wallet;

/**
 * The Oracle wallet a connection signs in with: the folder that holds it.
 */
public class OracleAuthModelWalletCredentials {

    /**
     * Set trimmed by loadWalletCredentials. Null or empty means no wallet properties are added.
     */
    private String walletDirectory;

    public String getWalletDirectory() {
        return walletDirectory;
    }

    public void setWalletDirectory(String walletDirectory) {
        this.walletDirectory = walletDirectory;
    }
}
