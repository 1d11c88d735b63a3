/*
 * Stand-in for the database framework's ITableAdapter: a table (module) of entries.
 */
package com.zalnono.shared.database;

import com.zalnono.shared.database.exception.ConnectionException;

import java.util.List;

public interface ITableAdapter extends IDatabaseItemAdapter, IEditableAdapter {

	/** The top level entries, deleted ones included. */
	List<? extends ITableEntryAdapter> getEntries() throws ConnectionException;

	/** Every entry at every level, deleted ones included. */
	List<? extends ITableEntryAdapter> getAllEntries() throws ConnectionException;

	List<AttributeAdapter> getTableEntryAttributes() throws ConnectionException;

	AttributeAdapter getTableEntryAttribute(String id) throws ConnectionException;

	/** True while the table is open for writing. */
	boolean canCreateEntries();

	ITableEntryAdapter createTableEntryAt(int index, String name) throws ConnectionException;

	void deleteTableEntry(ITableEntryAdapter entry) throws ConnectionException;
}
