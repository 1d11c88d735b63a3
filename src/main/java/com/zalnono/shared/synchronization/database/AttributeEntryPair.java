package com.zalnono.shared.synchronization.database;

import com.zalnono.shared.database.AttributeAdapter;
import com.zalnono.shared.database.IAttributeEntryPair;
import com.zalnono.shared.database.ITableEntryAdapter;

/**
 * Pair of a attribute and entry
 *
 */
public class AttributeEntryPair implements IAttributeEntryPair {

	/**
	 * Binds an attribute to the entry whose value it addresses; both are fixed at construction and
	 * neither is checked for null.
	 */
	private final AttributeAdapter attribute;
	private final ITableEntryAdapter tableEntry;

	/**
	 * Constructor for the pair.
	 *
	 * @param attribute
	 *            The attribute
	 * @param tableEntry
	 *            The table entry
	 */
	public AttributeEntryPair(final AttributeAdapter attribute, final ITableEntryAdapter tableEntry) {
		// The pair only references the attribute and entry; the value itself is read and written
		// through the entry.
		this.attribute = attribute;
		this.tableEntry = tableEntry;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.zalnono.shared.database.IAttributeEntryPair#getAttribute(
	 * )
	 */
	@Override
	public AttributeAdapter getAttribute() {
		return this.attribute;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.zalnono.shared.database.IAttributeEntryPair#getTableEntry
	 * ()
	 */
	@Override
	public ITableEntryAdapter getTableEntry() {
		return this.tableEntry;
	}

}
