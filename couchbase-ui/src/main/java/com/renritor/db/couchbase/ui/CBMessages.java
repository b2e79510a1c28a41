/*
 * Declares localized text fields that Eclipse NLS fills, by field name, from the properties bundle
 * named in BUNDLE_NAME when the class is first loaded.
 */
package com.renritor.db.couchbase.ui;

import org.eclipse.osgi.util.NLS;

public class CBMessages extends NLS {

  private static final String BUNDLE_NAME = "com.renritor.db.couchbase.ui.CBMessages";

  public static String connection_page_control_group_security;
  public static String connection_page_control_group_server;
  public static String connection_page_text_couchbase_support;

  static {
    // Initialize resource bundle.
    NLS.initializeMessages(BUNDLE_NAME, CBMessages.class);
  }

  private CBMessages() {
  }
}
