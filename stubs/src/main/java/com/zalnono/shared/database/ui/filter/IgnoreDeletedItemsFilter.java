/*
 * Stand-in for the database framework's IgnoreDeletedItemsFilter: hides deleted entries.
 */
package com.zalnono.shared.database.ui.filter;

import com.zalnono.shared.database.ITableEntryAdapter;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class IgnoreDeletedItemsFilter extends ViewerFilter {

	public static final IgnoreDeletedItemsFilter INSTANCE = new IgnoreDeletedItemsFilter();

	@Override
	public boolean select(final Viewer viewer, final Object parentElement, final Object element) {
		return !(element instanceof ITableEntryAdapter && ((ITableEntryAdapter) element).isDeleted());
	}
}
