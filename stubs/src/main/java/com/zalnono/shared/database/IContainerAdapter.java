/*
 * Stand-in for the database framework's IContainerAdapter: an item that holds other items.
 */
package com.zalnono.shared.database;

import com.zalnono.shared.database.exception.ConnectionException;

import java.util.List;

public interface IContainerAdapter extends IDatabaseItemAdapter {

	List<? extends IDatabaseItemAdapter> getChildren() throws ConnectionException;
}
