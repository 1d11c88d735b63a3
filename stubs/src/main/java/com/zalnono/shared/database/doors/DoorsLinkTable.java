/*
 * Part of the Doors stand-in (the requirements server, which can't be had here): a link module, a
 * table whose content is links between entries.
 */
package com.zalnono.shared.database.doors;

import com.zalnono.shared.database.ILinkTableAdapter;

import java.util.ArrayList;
import java.util.List;

public class DoorsLinkTable extends DoorsTable implements ILinkTableAdapter {

	final List<DoorsLink> links = new ArrayList<>();

	DoorsLinkTable(final DoorsDatabase database, final DoorsFolder parent, final String name) {
		super(database, parent, name);
	}
}
