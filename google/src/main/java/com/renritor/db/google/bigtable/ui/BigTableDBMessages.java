/*
 * Holds the localized text for the BigTable connection page, filled from a resource bundle when
 * the class loads.
 */
package com.renritor.db.google.bigtable.ui;

import org.eclipse.osgi.util.NLS;

public class BigTableDBMessages extends NLS {

	private static final String BUNDLE_NAME = "com.renritor.db.google.bigtable.ui.BigTableMessages";

	public static String connection_page_control_group_settings;
	public static String connection_page_control_project_label;
	public static String connection_page_label_instance;
	public static String connection_page_tip_instance;

	static {
		// Assigns each public static field the bundle entry whose key matches its name.
		NLS.initializeMessages(BUNDLE_NAME, BigTableDBMessages.class);
	}

	private BigTableDBMessages() {
	}

}
