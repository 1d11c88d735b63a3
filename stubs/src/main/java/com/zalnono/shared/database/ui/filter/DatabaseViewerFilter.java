/*
 * Stand-in for the database framework's DatabaseViewerFilter: folders and tables, no link tables.
 */
package com.zalnono.shared.database.ui.filter;

import com.zalnono.shared.database.IContainerAdapter;
import com.zalnono.shared.database.ILinkTableAdapter;
import com.zalnono.shared.database.ITableAdapter;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class DatabaseViewerFilter extends ViewerFilter {

	public static final DatabaseViewerFilter INSTANCE = new DatabaseViewerFilter();

	@Override
	public boolean select(final Viewer viewer, final Object parentElement, final Object element) {
		return element instanceof IContainerAdapter
				|| element instanceof ITableAdapter && !(element instanceof ILinkTableAdapter);
	}
}
