package com.renritor.db.google.bigtable.ui;

public final class BigTableUIConstants {

	/**
	 * Differs from the package name, so it cannot be derived from it.
	 */
	public static final String PLUGIN_ID = "com.renritor.db.bigtable.ui"; //$NON-NLS-1$

	private BigTableUIConstants()
	{
		// Prevent instantiation of this class
	}

}
