/*
 * Holds the plug-in identifier string; the private constructor blocks instances.
 */
package com.renritor.db.mongodb;

public final class MongoUIConstants {
    public static final String PLUGIN_ID = "com.renritor.db.mongodb.ui"; //$NON-NLS-1$

    private MongoUIConstants() {
    }
}
