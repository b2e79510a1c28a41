/*
 * Holds localized UI strings; the static block has NLS fill each public static String field from
 * the message bundle entry whose key matches the field's name.
 */
package com.renritor.db.couchbase.ui;

import org.eclipse.osgi.util.NLS;

public class CouchbaseUIMessages extends NLS {
	private static final String BUNDLE_NAME = "com.renritor.db.couchbase.ui.CouchbaseUIMessages";

	public static String connection_page_control_group_server;
	public static String connection_page_control_group_security;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, CouchbaseUIMessages.class);
	}

	private CouchbaseUIMessages() {}
}
