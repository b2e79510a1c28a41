/*
 * Reuses the MongoDB auth form but offers the FerretDB mechanism list and falls back to
 * SCRAM-SHA-256 when no mechanism is saved.
 */
package com.renritor.db.mongodb.views;

import com.renritor.db.mongodb.MGConstants;
import com.mongodb.MongoCredential;

import java.util.List;

/**
 * Auth model configurator
 */
public class AuthModelFerretDBConfigurator extends AuthModelMongoDBConfigurator {

    @Override
    protected List<String> getSupportedAuthMechanisms() {
        return MGConstants.SUPPORTED_FERRETDB_AUTH_MECHANISMS;
    }

    @Override
    protected String getDefaultAuthMechanism() {
        return MongoCredential.SCRAM_SHA_256_MECHANISM;
    }
}
