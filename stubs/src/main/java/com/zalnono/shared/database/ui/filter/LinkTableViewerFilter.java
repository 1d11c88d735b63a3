/*
 * Stand-in for the database framework's LinkTableViewerFilter: folders and link tables.
 */
package com.zalnono.shared.database.ui.filter;

import com.zalnono.shared.database.IContainerAdapter;
import com.zalnono.shared.database.ILinkTableAdapter;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class LinkTableViewerFilter extends ViewerFilter {

	public static final LinkTableViewerFilter INSTANCE = new LinkTableViewerFilter();

	@Override
	public boolean select(final Viewer viewer, final Object parentElement, final Object element) {
		return element instanceof IContainerAdapter || element instanceof ILinkTableAdapter;
	}
}
