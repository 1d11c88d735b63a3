/*
 * Stand-in for the database framework's ITableEntryAdapter: one entry (object) of a table, with child entries.
 */
package com.zalnono.shared.database;

import com.zalnono.shared.database.exception.ConnectionException;

import java.util.List;

public interface ITableEntryAdapter {

	String getName() throws ConnectionException;

	String getID();

	String getUniqueID();

	ITableAdapter getTable();

	/** The parent entry, or the table for a top level entry. */
	Object getParent();

	boolean isDeleted();

	/** The child entries, deleted ones included. */
	List<? extends ITableEntryAdapter> getEntries() throws ConnectionException;

	List<AttributeAdapter> getAttributes() throws ConnectionException;

	String getAttributeValue(AttributeAdapter attribute) throws ConnectionException;

	void setAttribute(AttributeAdapter attribute, AttributeValueAdapter value) throws ConnectionException;

	ITableEntryAdapter createTableEntryAt(int index, String name) throws ConnectionException;

	void deleteTableEntry(ITableEntryAdapter entry) throws ConnectionException;

	List<ILinkAdapter> getIncomingLinks() throws ConnectionException;

	List<ILinkAdapter> getOutgoingLinks() throws ConnectionException;

	/** The entries linked to or from this one through the given link tables. */
	List<ITableEntryAdapter> getLinkedObjects(List<String> linkTableIds);
}
