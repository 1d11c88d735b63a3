/*
 * Stand-in for the database framework's ILinkedObjectsEntryPair: an entry together with the entries linked to it.
 */
package com.zalnono.shared.database;

import java.util.List;

public interface ILinkedObjectsEntryPair {

	List<ITableEntryAdapter> getLinkedObjects();

	ITableEntryAdapter getTableEntry();
}
