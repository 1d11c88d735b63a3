/*
 * Stand-in for the database framework's IEditableAdapter: the open state of a table.
 */
package com.zalnono.shared.database;

import com.zalnono.shared.database.exception.ConnectionException;

public interface IEditableAdapter {

	enum OpenMode {
		READ, WRITE
	}

	void openMode(OpenMode mode) throws ConnectionException;

	boolean canOpenMode(OpenMode mode);

	void close() throws ConnectionException;

	void cleanUp();
}
