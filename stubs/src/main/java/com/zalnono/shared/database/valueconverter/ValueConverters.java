/*
 * Stand-in for the database framework's ValueConverters: turns stored values into text.
 */
package com.zalnono.shared.database.valueconverter;

import com.zalnono.shared.database.AttributeAdapter;
import com.zalnono.shared.database.ITableEntryAdapter;
import com.zalnono.shared.database.exception.ConnectionException;
import com.zalnono.shared.logging.Logger;

import java.util.List;
import java.util.stream.Collectors;

public enum ValueConverters {
	INSTANCE;

	public enum Type {
		PLAIN
	}

	/** The entry's value of the attribute as text; null when it cannot be read. */
	public String getStringValue(final AttributeAdapter attribute, final ITableEntryAdapter entry, final Type type) {
		try {
			return entry.getAttributeValue(attribute);
		} catch (final ConnectionException e) {
			Logger.error(e);
			return null;
		}
	}

	/** The IDs of the linked entries, comma separated. */
	public String getStringValue(final List<ITableEntryAdapter> linkedEntries, final ITableEntryAdapter entry,
			final Type type) {
		return linkedEntries.stream().map(ITableEntryAdapter::getID).collect(Collectors.joining(","));
	}
}
