/*
 * Stand-in for the database framework's ILinkAdapter: one link from a source entry to a target entry.
 */
package com.zalnono.shared.database;

import com.zalnono.shared.database.exception.ConnectionException;

public interface ILinkAdapter {

	ILinkTableAdapter getLinkTable() throws ConnectionException;

	ITableAdapter getSourceTable();

	ITableAdapter getTargetTable();

	/** The source entry's unique ID. */
	String getSourceEntryIdentifier();

	/** The target entry's unique ID. */
	String getTargetEntryIdentifier();
}
