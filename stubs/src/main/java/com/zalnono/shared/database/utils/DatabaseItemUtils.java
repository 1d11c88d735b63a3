/*
 * Stand-in for the database framework's DatabaseItemUtils.
 */
package com.zalnono.shared.database.utils;

import com.zalnono.shared.database.ITableEntryAdapter;

import java.util.List;
import java.util.stream.Collectors;

public final class DatabaseItemUtils {

	private DatabaseItemUtils() {
	}

	/** The entries of the list that are not deleted. */
	public static List<ITableEntryAdapter> getNonDeleted(final List<? extends ITableEntryAdapter> entries) {
		return entries.stream().filter(entry -> !entry.isDeleted()).collect(Collectors.toList());
	}
}
