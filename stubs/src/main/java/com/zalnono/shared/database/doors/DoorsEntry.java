/*
 * Part of the Doors stand-in (the requirements server, which can't be had here): an object of a
 * module, with its attribute values and child objects. Its unique ID is "<table path>:<entry ID>".
 */
package com.zalnono.shared.database.doors;

import com.zalnono.shared.database.AttributeAdapter;
import com.zalnono.shared.database.AttributeValueAdapter;
import com.zalnono.shared.database.ILinkAdapter;
import com.zalnono.shared.database.ITableAdapter;
import com.zalnono.shared.database.ITableEntryAdapter;
import com.zalnono.shared.database.exception.ConnectionException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class DoorsEntry implements ITableEntryAdapter {

	private final DoorsTable table;
	private final Object parent;
	private final String id;
	private final String name;
	final Map<String, String> values = new HashMap<>();
	final List<DoorsEntry> children = new ArrayList<>();
	boolean deleted;

	DoorsEntry(final DoorsTable table, final Object parent, final String id, final String name) {
		this.table = table;
		this.parent = parent;
		this.id = id;
		this.name = name;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public String getID() {
		return this.id;
	}

	@Override
	public String getUniqueID() {
		return this.table.getUniqueID() + ":" + this.id;
	}

	@Override
	public ITableAdapter getTable() {
		return this.table;
	}

	@Override
	public Object getParent() {
		return this.parent;
	}

	@Override
	public boolean isDeleted() {
		return this.deleted;
	}

	@Override
	public List<DoorsEntry> getEntries() {
		return this.children;
	}

	@Override
	public List<AttributeAdapter> getAttributes() {
		return this.table.getTableEntryAttributes();
	}

	@Override
	public String getAttributeValue(final AttributeAdapter attribute) throws ConnectionException {
		return this.values.getOrDefault(this.table.getTableEntryAttribute(attribute.getId()).getId(), "");
	}

	@Override
	public void setAttribute(final AttributeAdapter attribute, final AttributeValueAdapter value)
			throws ConnectionException {
		this.table.checkWritable();
		this.values.put(this.table.getTableEntryAttribute(attribute.getId()).getId(), value.getValue());
	}

	@Override
	public ITableEntryAdapter createTableEntryAt(final int index, final String entryName) throws ConnectionException {
		return this.table.insert(this.children, index, this, entryName);
	}

	@Override
	public void deleteTableEntry(final ITableEntryAdapter entry) throws ConnectionException {
		this.table.delete(this.children, entry);
	}

	@Override
	public List<ILinkAdapter> getIncomingLinks() {
		return this.table.database.getLinks().stream().filter(link -> link.target == this).collect(Collectors.toList());
	}

	@Override
	public List<ILinkAdapter> getOutgoingLinks() {
		return this.table.database.getLinks().stream().filter(link -> link.source == this).collect(Collectors.toList());
	}

	@Override
	public List<ITableEntryAdapter> getLinkedObjects(final List<String> linkTableIds) {
		final Set<ITableEntryAdapter> linked = new LinkedHashSet<>();
		for (final DoorsLink link : this.table.database.getLinks()) {
			if (linkTableIds.contains(link.linkTable.getUniqueID())) {
				if (link.source == this) {
					linked.add(link.target);
				} else if (link.target == this) {
					linked.add(link.source);
				}
			}
		}
		return new ArrayList<>(linked);
	}

	@Override
	public String toString() {
		return getUniqueID();
	}
}
