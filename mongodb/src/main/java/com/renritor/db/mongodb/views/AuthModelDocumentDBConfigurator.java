package com.renritor.db.mongodb.views;

import org.jkiss.dbeaver.ui.dialogs.connection.DatabaseNativeAuthModelConfigurator;

/**
 * Auth model configurator
 */
public class AuthModelDocumentDBConfigurator extends DatabaseNativeAuthModelConfigurator {
}
