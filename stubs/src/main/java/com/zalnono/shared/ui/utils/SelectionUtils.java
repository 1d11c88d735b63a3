/*
 * Stand-in for the shared SelectionUtils: structured selections in and out.
 */
package com.zalnono.shared.ui.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

public final class SelectionUtils {

	private SelectionUtils() {
	}

	/** The first selected item if it is of the type, else null. */
	public static <T> T getItem(final ISelection selection, final Class<T> type) {
		final List<Object> items = getItems(selection);
		return items.isEmpty() || !type.isInstance(items.get(0)) ? null : type.cast(items.get(0));
	}

	public static List<Object> getItems(final ISelection selection) {
		return selection instanceof IStructuredSelection ? ((IStructuredSelection) selection).toList() : List.of();
	}

	/** The selected items of the type. */
	public static <T> List<T> getItems(final ISelection selection, final Class<T> type) {
		final List<T> items = new ArrayList<>();
		for (final Object item : getItems(selection)) {
			if (type.isInstance(item)) {
				items.add(type.cast(item));
			}
		}
		return items;
	}

	/** A selection of the one item; empty for null. */
	public static ISelection getSelection(final Object item) {
		return item == null ? StructuredSelection.EMPTY : new StructuredSelection(item);
	}

	public static ISelection getSelection(final Collection<?> items) {
		return new StructuredSelection(items.toArray());
	}
}
