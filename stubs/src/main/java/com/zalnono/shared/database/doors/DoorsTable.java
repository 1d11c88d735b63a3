/*
 * Part of the Doors stand-in (the requirements server, which can't be had here): a module with its
 * attributes and entries. As on the server, entries and values are written only while the module is
 * open for WRITE.
 */
package com.zalnono.shared.database.doors;

import com.zalnono.shared.database.AttributeAdapter;
import com.zalnono.shared.database.ITableAdapter;
import com.zalnono.shared.database.ITableEntryAdapter;
import com.zalnono.shared.database.exception.ConnectionException;

import java.util.ArrayList;
import java.util.List;

public class DoorsTable extends DoorsItem implements ITableAdapter {

	final List<AttributeAdapter> attributes = new ArrayList<>();
	final List<DoorsEntry> entries = new ArrayList<>();
	private OpenMode mode;

	DoorsTable(final DoorsDatabase database, final DoorsFolder parent, final String name) {
		super(database, parent, name);
	}

	@Override
	public List<DoorsEntry> getEntries() {
		return this.entries;
	}

	@Override
	public List<DoorsEntry> getAllEntries() {
		final List<DoorsEntry> all = new ArrayList<>();
		addAll(this.entries, all);
		return all;
	}

	private static void addAll(final List<DoorsEntry> entries, final List<DoorsEntry> all) {
		for (final DoorsEntry entry : entries) {
			all.add(entry);
			addAll(entry.children, all);
		}
	}

	DoorsEntry getEntry(final String id) throws ConnectionException {
		for (final DoorsEntry entry : getAllEntries()) {
			if (entry.getID().equals(id)) {
				return entry;
			}
		}
		throw new ConnectionException("No entry " + id + " in " + getUniqueID());
	}

	@Override
	public List<AttributeAdapter> getTableEntryAttributes() {
		return this.attributes;
	}

	@Override
	public AttributeAdapter getTableEntryAttribute(final String id) throws ConnectionException {
		for (final AttributeAdapter attribute : this.attributes) {
			if (attribute.getId().equals(id)) {
				return attribute;
			}
		}
		throw new ConnectionException("No attribute " + id + " in " + getUniqueID());
	}

	@Override
	public boolean canCreateEntries() {
		return this.mode == OpenMode.WRITE;
	}

	void checkWritable() throws ConnectionException {
		if (!canCreateEntries()) {
			throw new ConnectionException(getUniqueID() + " is not open for writing");
		}
	}

	@Override
	public ITableEntryAdapter createTableEntryAt(final int index, final String name) throws ConnectionException {
		return insert(this.entries, index, this, name);
	}

	/** Adds a new entry with the next free ID to the list, at the index. */
	DoorsEntry insert(final List<DoorsEntry> list, final int index, final Object parent, final String name)
			throws ConnectionException {
		checkWritable();
		int id = 0;
		for (final DoorsEntry entry : getAllEntries()) {
			id = Math.max(id, Integer.parseInt(entry.getID()));
		}
		final DoorsEntry entry = new DoorsEntry(this, parent, String.valueOf(id + 1), name == null ? "" : name);
		list.add(index, entry);
		return entry;
	}

	@Override
	public void deleteTableEntry(final ITableEntryAdapter entry) throws ConnectionException {
		delete(this.entries, entry);
	}

	/** Marks the entry of the list deleted. */
	void delete(final List<DoorsEntry> list, final ITableEntryAdapter entry) throws ConnectionException {
		checkWritable();
		if (!list.contains(entry)) {
			throw new ConnectionException("No entry " + entry.getUniqueID() + " at this place");
		}
		((DoorsEntry) entry).deleted = true;
	}

	@Override
	public void openMode(final OpenMode openMode) {
		this.mode = openMode;
	}

	@Override
	public boolean canOpenMode(final OpenMode openMode) {
		return true;
	}

	@Override
	public void close() {
		this.mode = null;
	}

	/** The module keeps nothing beyond its content, so there is nothing to release. */
	@Override
	public void cleanUp() {
	}
}
