/*
 * Stand-in for the database framework's DatabaseLazyContentProvider: the tree of a database, its folders,
 * tables and link tables. The children of a folder are fetched only when the tree asks for them, and
 * each listener is told afterwards on the UI thread.
 */
package com.zalnono.shared.database.ui.provider;

import com.zalnono.shared.database.IContainerAdapter;
import com.zalnono.shared.database.IDatabaseItemAdapter;
import com.zalnono.shared.database.exception.ConnectionException;
import com.zalnono.shared.database.ui.interfaces.ILazyContentProviderListener;
import com.zalnono.shared.logging.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;

public class DatabaseLazyContentProvider implements ITreeContentProvider {

	private final TreeViewer viewer;
	private final List<ILazyContentProviderListener<IDatabaseItemAdapter>> listeners = new CopyOnWriteArrayList<>();

	/**
	 * @param expandAll
	 *            whether the tree opens every level as it is fetched
	 */
	public DatabaseLazyContentProvider(final TreeViewer viewer, final boolean expandAll) {
		this.viewer = viewer;
		if (expandAll) {
			viewer.setAutoExpandLevel(AbstractTreeViewer.ALL_LEVELS);
		}
	}

	public void addListener(final ILazyContentProviderListener<IDatabaseItemAdapter> listener) {
		this.listeners.add(listener);
	}

	@Override
	public Object[] getElements(final Object inputElement) {
		return getChildren(inputElement);
	}

	@Override
	public Object[] getChildren(final Object parentElement) {
		if (!(parentElement instanceof IContainerAdapter)) {
			return new Object[0];
		}
		final List<? extends IDatabaseItemAdapter> children;
		try {
			children = ((IContainerAdapter) parentElement).getChildren();
		} catch (final ConnectionException e) {
			Logger.error(e);
			return new Object[0];
		}
		this.viewer.getControl().getDisplay().asyncExec(() -> {
			for (final ILazyContentProviderListener<IDatabaseItemAdapter> listener : this.listeners) {
				listener.contentLoaded(parentElement, children);
			}
		});
		return children.toArray();
	}

	@Override
	public Object getParent(final Object element) {
		return element instanceof IDatabaseItemAdapter ? ((IDatabaseItemAdapter) element).getParent() : null;
	}

	@Override
	public boolean hasChildren(final Object element) {
		return element instanceof IContainerAdapter;
	}
}
