/*
 * Stand-in for the database framework's FavoritesLazyContentProvider: the favorites of a database, fetched
 * when the tree asks for them.
 */
package com.zalnono.shared.database.ui.provider;

import com.zalnono.shared.database.IDatabaseAdapter;
import com.zalnono.shared.database.exception.ConnectionException;
import com.zalnono.shared.logging.Logger;

import org.eclipse.jface.viewers.TreeViewer;

public class FavoritesLazyContentProvider extends DatabaseLazyContentProvider {

	public FavoritesLazyContentProvider(final TreeViewer viewer) {
		super(viewer, false);
	}

	@Override
	public Object[] getElements(final Object inputElement) {
		try {
			if (inputElement instanceof IDatabaseAdapter) {
				return ((IDatabaseAdapter) inputElement).getFavorites().toArray();
			}
		} catch (final ConnectionException e) {
			Logger.error(e);
		}
		return new Object[0];
	}

	@Override
	public boolean hasChildren(final Object element) {
		return false;
	}
}
