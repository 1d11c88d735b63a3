/*
 * Stand-in for the database framework's IAttributeEntryPair: an attribute together with the entry whose value it addresses.
 */
package com.zalnono.shared.database;

public interface IAttributeEntryPair {

	AttributeAdapter getAttribute();

	ITableEntryAdapter getTableEntry();
}
