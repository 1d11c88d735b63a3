/*
 * Stand-in for the database framework's TablesContentProvider: the entries of one table, nested.
 */
package com.zalnono.shared.database.ui.provider;

import com.zalnono.shared.database.ITableAdapter;
import com.zalnono.shared.database.ITableEntryAdapter;
import com.zalnono.shared.database.exception.ConnectionException;
import com.zalnono.shared.logging.Logger;

import org.eclipse.jface.viewers.ITreeContentProvider;

public class TablesContentProvider implements ITreeContentProvider {

	@Override
	public Object[] getElements(final Object inputElement) {
		try {
			if (inputElement instanceof ITableAdapter) {
				return ((ITableAdapter) inputElement).getEntries().toArray();
			}
		} catch (final ConnectionException e) {
			Logger.error(e);
		}
		return new Object[0];
	}

	@Override
	public Object[] getChildren(final Object parentElement) {
		try {
			if (parentElement instanceof ITableEntryAdapter) {
				return ((ITableEntryAdapter) parentElement).getEntries().toArray();
			}
		} catch (final ConnectionException e) {
			Logger.error(e);
		}
		return new Object[0];
	}

	@Override
	public Object getParent(final Object element) {
		return element instanceof ITableEntryAdapter ? ((ITableEntryAdapter) element).getParent() : null;
	}

	@Override
	public boolean hasChildren(final Object element) {
		return getChildren(element).length > 0;
	}
}
