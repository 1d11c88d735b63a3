/*
 * Stand-in for the database framework's IDatabaseItemAdapter: an item of the database tree (folder, table, link table).
 */
package com.zalnono.shared.database;

public interface IDatabaseItemAdapter {

	String getName();

	/** The item's path, unique in its database. */
	String getUniqueID();

	IDatabaseAdapter getDatabase();

	/** The folder or database that holds the item; null for the database itself. */
	IContainerAdapter getParent();
}
