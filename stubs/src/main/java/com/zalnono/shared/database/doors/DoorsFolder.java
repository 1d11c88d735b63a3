/*
 * Part of the Doors stand-in (the requirements server, which can't be had here): a folder.
 */
package com.zalnono.shared.database.doors;

import com.zalnono.shared.database.IContainerAdapter;
import com.zalnono.shared.database.IDatabaseItemAdapter;
import com.zalnono.shared.database.exception.ConnectionException;

import java.util.ArrayList;
import java.util.List;

public class DoorsFolder extends DoorsItem implements IContainerAdapter {

	final List<IDatabaseItemAdapter> children = new ArrayList<>();

	DoorsFolder(final DoorsDatabase database, final DoorsFolder parent, final String name) {
		super(database, parent, name);
	}

	@Override
	public List<? extends IDatabaseItemAdapter> getChildren() throws ConnectionException {
		return this.children;
	}
}
