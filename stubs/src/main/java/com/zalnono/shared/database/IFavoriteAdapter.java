/*
 * Stand-in for the database framework's IFavoriteAdapter: a bookmark that resolves to a database item.
 */
package com.zalnono.shared.database;

import com.zalnono.shared.database.exception.ConnectionException;

public interface IFavoriteAdapter {

	String getName();

	IDatabaseItemAdapter getDatabaseItem() throws ConnectionException;
}
