/*
 * Stand-in for the database framework's FavoritesFilter: which favorites show; ALL shows every one.
 */
package com.zalnono.shared.database.ui.provider;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class FavoritesFilter extends ViewerFilter {

	public static final FavoritesFilter ALL = new FavoritesFilter();

	@Override
	public boolean select(final Viewer viewer, final Object parentElement, final Object element) {
		return true;
	}
}
