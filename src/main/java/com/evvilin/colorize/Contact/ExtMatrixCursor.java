/*
 * Adds nothing to MatrixCursor except a constructor that takes column names; providers hand their
 * built rows through it.
 */
package com.evvilin.colorize.Contact;

import android.database.MatrixCursor;

/**
 * The rows a data provider builds for the widget host; byte[] cells (pictures) are read back
 * as blobs.
 */
public class ExtMatrixCursor extends MatrixCursor {

	public ExtMatrixCursor(String[] columnNames) {
		super(columnNames);
	}
}
