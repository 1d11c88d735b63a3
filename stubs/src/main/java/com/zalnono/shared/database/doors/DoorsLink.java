/*
 * Part of the Doors stand-in (the requirements server, which can't be had here): a link from a source
 * entry to a target entry, stored in a link table.
 */
package com.zalnono.shared.database.doors;

import com.zalnono.shared.database.ILinkAdapter;
import com.zalnono.shared.database.ILinkTableAdapter;
import com.zalnono.shared.database.ITableAdapter;

public class DoorsLink implements ILinkAdapter {

	final DoorsLinkTable linkTable;
	final DoorsEntry source;
	final DoorsEntry target;

	DoorsLink(final DoorsLinkTable linkTable, final DoorsEntry source, final DoorsEntry target) {
		this.linkTable = linkTable;
		this.source = source;
		this.target = target;
	}

	@Override
	public ILinkTableAdapter getLinkTable() {
		return this.linkTable;
	}

	@Override
	public ITableAdapter getSourceTable() {
		return this.source.getTable();
	}

	@Override
	public ITableAdapter getTargetTable() {
		return this.target.getTable();
	}

	@Override
	public String getSourceEntryIdentifier() {
		return this.source.getUniqueID();
	}

	@Override
	public String getTargetEntryIdentifier() {
		return this.target.getUniqueID();
	}
}
