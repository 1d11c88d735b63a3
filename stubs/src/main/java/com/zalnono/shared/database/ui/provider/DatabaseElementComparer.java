/*
 * Stand-in for the database framework's DatabaseElementComparer: table entries are the same when their
 * unique IDs are, so an entry looked up again matches the one in the tree.
 */
package com.zalnono.shared.database.ui.provider;

import com.zalnono.shared.database.ITableEntryAdapter;

import java.util.Objects;

import org.eclipse.jface.viewers.IElementComparer;

public class DatabaseElementComparer implements IElementComparer {

	@Override
	public boolean equals(final Object a, final Object b) {
		return Objects.equals(key(a), key(b));
	}

	@Override
	public int hashCode(final Object element) {
		return Objects.hashCode(key(element));
	}

	private static Object key(final Object element) {
		return element instanceof ITableEntryAdapter ? ((ITableEntryAdapter) element).getUniqueID() : element;
	}
}
