/*
 * Stand-in for the database framework's DatabaseLazyLabelProvider: table entries shown as "<ID> <name>".
 */
package com.zalnono.shared.database.ui.provider;

import com.zalnono.shared.database.ITableEntryAdapter;
import com.zalnono.shared.database.exception.ConnectionException;
import com.zalnono.shared.logging.Logger;

public class DatabaseLazyLabelProvider extends DatabaseLabelProvider {

	@Override
	public String getText(final Object element) {
		if (element instanceof ITableEntryAdapter) {
			final ITableEntryAdapter entry = (ITableEntryAdapter) element;
			try {
				return entry.getID() + " " + entry.getName();
			} catch (final ConnectionException e) {
				Logger.error(e);
				return entry.getID();
			}
		}
		return super.getText(element);
	}
}
