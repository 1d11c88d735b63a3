/*
 * Part of the Doors stand-in (the requirements server, which can't be had here): the base of every
 * item of the tree. Its unique ID is its path, e.g. "/Project/System".
 */
package com.zalnono.shared.database.doors;

import com.zalnono.shared.database.IContainerAdapter;
import com.zalnono.shared.database.IDatabaseAdapter;
import com.zalnono.shared.database.IDatabaseItemAdapter;

abstract class DoorsItem implements IDatabaseItemAdapter {

	final DoorsDatabase database;
	final DoorsFolder parent;
	private final String name;

	DoorsItem(final DoorsDatabase database, final DoorsFolder parent, final String name) {
		this.database = database;
		this.parent = parent;
		this.name = name;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public String getUniqueID() {
		return this.parent.getUniqueID() + "/" + this.name;
	}

	@Override
	public IDatabaseAdapter getDatabase() {
		return this.database;
	}

	@Override
	public IContainerAdapter getParent() {
		return this.parent;
	}

	@Override
	public String toString() {
		return getUniqueID();
	}
}
