/*
 * Stand-in for the database framework's IDatabaseAdapter: one connected database, the root of its tree.
 */
package com.zalnono.shared.database;

import com.zalnono.shared.database.exception.ConnectionException;

import java.util.List;

public interface IDatabaseAdapter extends IContainerAdapter {

	String getDatabaseType();

	String getURL();

	IDatabaseItemAdapter getDatabaseItemByUniqueIdentifier(String uniqueId) throws ConnectionException;

	IDatabaseItemAdapter getDatabaseItemByPath(String path, Class<? extends IDatabaseItemAdapter> type)
			throws ConnectionException;

	List<? extends IFavoriteAdapter> getFavorites() throws ConnectionException;

	void createLink(ITableEntryAdapter source, ITableEntryAdapter target, ILinkTableAdapter linkTable)
			throws ConnectionException;

	void deleteLink(ILinkAdapter link) throws ConnectionException;

	/** Reads the content again if it was read before. */
	void forceReloadIfLoaded() throws ConnectionException;
}
