/*
 * Stand-in for the database framework's DatabaseLabelProvider: names of database items and favorites.
 */
package com.zalnono.shared.database.ui.provider;

import com.zalnono.shared.database.IDatabaseItemAdapter;
import com.zalnono.shared.database.IFavoriteAdapter;

import org.eclipse.jface.viewers.LabelProvider;

public class DatabaseLabelProvider extends LabelProvider {

	@Override
	public String getText(final Object element) {
		if (element instanceof IDatabaseItemAdapter) {
			return ((IDatabaseItemAdapter) element).getName();
		}
		if (element instanceof IFavoriteAdapter) {
			return ((IFavoriteAdapter) element).getName();
		}
		return super.getText(element);
	}
}
