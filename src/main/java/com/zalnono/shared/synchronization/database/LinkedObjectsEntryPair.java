/*
 * Holds a table entry together with the entries linked to it and an optional local parent object.
 * DatabaseSyncContentAdapter builds it in getLinkedObjects, renders the list in getValue and uses
 * the entry in syncLinks.
 */
package com.zalnono.shared.synchronization.database;

import com.zalnono.shared.database.ILinkedObjectsEntryPair;
import com.zalnono.shared.database.ITableEntryAdapter;

import java.util.List;

public class LinkedObjectsEntryPair implements ILinkedObjectsEntryPair {

	private final List<ITableEntryAdapter> linkedObjects;
	private final ITableEntryAdapter tableEntry;
	/**
	 * Remains null when the two-argument constructor is used.
	 */
	private Object localObjParent;

	public LinkedObjectsEntryPair(List<ITableEntryAdapter> linkedObjects, ITableEntryAdapter tableEntry) {
		this.linkedObjects = linkedObjects;
		this.tableEntry = tableEntry;
	}
	

	public LinkedObjectsEntryPair(List<ITableEntryAdapter> linkedObjects, ITableEntryAdapter tableEntry, Object localObjParent) {
		this.linkedObjects = linkedObjects;
		this.tableEntry = tableEntry;
		this.localObjParent = localObjParent;
	}

	@Override
	public List<ITableEntryAdapter> getLinkedObjects() {
		return this.linkedObjects;
	}

	@Override
	public ITableEntryAdapter getTableEntry() {
		return this.tableEntry;
	}


	public Object getLocalObjParent() {
		return localObjParent;
	}

}
