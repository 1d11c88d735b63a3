/*
 * Adapts a database of tables, table entries and attributes to a generic synchronization tree in
 * which tables and entries are the nodes. All entries share the single mapping key "Object", and
 * each attribute is addressed by "attr-" plus its id. Attribute values travel as
 * AttributeEntryPair objects and link sets as LinkedObjectsEntryPair objects; getValue renders
 * both as plain strings, setValue writes attribute text back and syncLinks rewrites links.
 * encloseModelChanges wraps a runnable so the owning table is open for writing while it runs and
 * is reopened for reading afterwards. Connection failures are logged and turned into null, empty
 * or no-op results rather than thrown.
 */
package com.zalnono.shared.synchronization.database;

import com.zalnono.shared.database.AttributeAdapter;
import com.zalnono.shared.database.AttributeValueAdapter;
import com.zalnono.shared.database.IDatabaseAdapter;
import com.zalnono.shared.database.IEditableAdapter;
import com.zalnono.shared.database.ILinkAdapter;
import com.zalnono.shared.database.ILinkTableAdapter;
import com.zalnono.shared.database.ILinkedObjectsEntryPair;
import com.zalnono.shared.database.ITableAdapter;
import com.zalnono.shared.database.ITableEntryAdapter;
import com.zalnono.shared.database.exception.ConnectionException;
import com.zalnono.shared.database.utils.DatabaseItemUtils;
import com.zalnono.shared.database.valueconverter.ValueConverters;
import com.zalnono.shared.logging.Logger;
import com.zalnono.shared.synchronization.model.ISyncContentAdapter;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Implementation of a content adapter for a database synchronization
 *
 */
public class DatabaseSyncContentAdapter implements ISyncContentAdapter {

	/**
	 * Mapping key for entries at every level; getMappingKeys offers it at the top, and
	 * canItemHaveChildren lets only items under it have children.
	 */
	private static final String MID_OBJECT = "Object";
	/**
	 * Prefix of attribute mapping keys, which getAttributeId strips off again, so attribute id 7
	 * travels as "attr-7".
	 */
	private static final String MID_ATTRIBUTE = "attr-";

	/**
	 * Children are the table's or entry's entries with deleted ones filtered out by
	 * DatabaseItemUtils; any other parent, or a connection failure, yields an empty list.
	 */
	@Override
	public List<?> getChildItems(final Object parent) {
		try {
			if (parent instanceof ITableAdapter) {
				return DatabaseItemUtils.getNonDeleted(((ITableAdapter) parent).getEntries());
			} else if (parent instanceof ITableEntryAdapter) {
				return DatabaseItemUtils.getNonDeleted(((ITableEntryAdapter) parent).getEntries());
			}
		} catch (final ConnectionException e) {
			Logger.error(e);
		}
		return Collections.emptyList();
	}

	/**
	 * Tables and entries use their own names and attribute pairs their attribute title. A string
	 * mapping key such as "attr-7" yields "7". Everything else, including an entry whose name
	 * could not be read, falls back to toString.
	 */
	@Override
	public String getName(final Object element) {
		if (element instanceof ITableAdapter) {
			return ((ITableAdapter) element).getName();
		} else if (element instanceof ITableEntryAdapter) {
			try {
				return ((ITableEntryAdapter) element).getName();
			} catch (final ConnectionException e) {
				Logger.error(e);
			}
		} else if (element instanceof AttributeEntryPair) {
			return ((AttributeEntryPair) element).getAttribute().getTitle();
		}
		if (element instanceof String) {
			final String attributeId = getAttributeId((String) element);
			if (attributeId != null) {
				return attributeId;
			}
		}
		return element.toString();
	}

	/**
	 * A null parent mapping id marks the top of the tree, which gets the single entry key. Below
	 * it, an entry offers one key per attribute of its table, so all entries of one table share
	 * the same keys.
	 */
	@Override
	public List<String> getMappingKeys(final Object input, final String parentMappingId) {
		if (parentMappingId == null) {// top
			return Arrays.asList(DatabaseSyncContentAdapter.MID_OBJECT);
		}
		if (input instanceof ITableAdapter) {
			return getEntryMappingKeys((ITableAdapter) input);
		} else if (input instanceof ITableEntryAdapter) {
			return getEntryMappingKeys(((ITableEntryAdapter) input).getTable());
		}
		return Collections.emptyList();
	}

	/**
	 * Gets the mapping keys for a table used in
	 * {@link #getMappingKeys(Object, String)}.
	 *
	 * @param table
	 *            The table
	 * @return The keys
	 */
	public List<String> getEntryMappingKeys(final ITableAdapter table) {
		final List<String> mappingIds = new LinkedList<>();
		try {
			for (final AttributeAdapter attribute : table.getTableEntryAttributes()) {
				mappingIds.add(DatabaseSyncContentAdapter.MID_ATTRIBUTE + attribute.getId());
			}
		} catch (final ConnectionException e) {
			// On a connection failure the keys collected so far are still returned.
			Logger.error(e);
		}
		return mappingIds;
	}

	/**
	 * Only table entries have attributes; the pair is built on demand from the mapping key.
	 */
	@Override
	public Object getAttribute(final Object parent, final String mappingId) {
		if (parent instanceof ITableEntryAdapter) {
			return getAttribute((ITableEntryAdapter) parent, mappingId);
		}
		return null;
	}
	
	/**
	 * Delegates only for table entries; the returned pair carries localObjParent along unchanged.
	 */
	@Override
	public Object getLinkedObjects(final Object parent, final String mappingId, final Object localObjParent, final List<String> selectedLinkTables) {
		if (parent instanceof ITableEntryAdapter) {
			return getLinkedObjects((ITableEntryAdapter) parent, mappingId, localObjParent,  selectedLinkTables);
		}
		return null;

	}

	/**
	 * Returns null when the key lacks the attribute prefix or the entry has no attribute with that
	 * id.
	 */
	private Object getAttribute(final ITableEntryAdapter tableEntry, final String mappingId) {
		final String attributeId = getAttributeId(mappingId);
		if (attributeId == null) {
			return null;
		}
		final AttributeAdapter attribute = findAttribute(tableEntry, attributeId);
		if (attribute == null) {
			return null;
		}
		return new AttributeEntryPair(attribute, tableEntry);
	}
	
	/**
	 * Asks the entry for its linked entries restricted to the selected link tables and wraps them
	 * with the entry and the local parent.
	 */
	private Object getLinkedObjects(final ITableEntryAdapter tableEntry, final String mappingId, final Object localObjParent, final List<String> selectedLinkTables) {
		final List<ITableEntryAdapter> linkedObjects = tableEntry.getLinkedObjects(selectedLinkTables);
		return new LinkedObjectsEntryPair(linkedObjects, tableEntry, localObjParent);

	}

	/**
	 * Example: "attr-42" gives "42", while "Object" gives null because it lacks the prefix.
	 */
	private String getAttributeId(final String mappingId) {
		return mappingId.startsWith(DatabaseSyncContentAdapter.MID_ATTRIBUTE)
				? mappingId.substring(DatabaseSyncContentAdapter.MID_ATTRIBUTE.length()) : null;
	}

	/**
	 * Linear search over the entry's attributes by exact id; returns null when none matches or the
	 * attributes cannot be read.
	 */
	private AttributeAdapter findAttribute(final ITableEntryAdapter tableEntry, final String attributeId) {
		try {
			for (final AttributeAdapter attribute : tableEntry.getAttributes()) {
				if (attribute.getId().equals(attributeId)) {
					return attribute;
				}
			}
		} catch (final ConnectionException e) {
			Logger.error(e);
		}
		return null;
	}

	/**
	 * Entries match only the entry key. For attribute pairs, a key without the prefix gives null
	 * from getAttributeId, and equals(null) is false, so such keys never match.
	 */
	@Override
	public boolean matchesMappingKey(final Object element, final String mappingId) {
		if (element instanceof ITableEntryAdapter) {
			return mappingId.equals(DatabaseSyncContentAdapter.MID_OBJECT);
		}
		if (element instanceof AttributeEntryPair) {
			return ((AttributeEntryPair) element).getAttribute().getId().equals(getAttributeId(mappingId));
		}
		return false;
	}

	/**
	 * Both pair kinds are rendered through ValueConverters in PLAIN form; for link pairs the whole
	 * list of linked entries is converted at once. Any other element has no value.
	 */
	@Override
	public String getValue(final Object attribute) {
		if (attribute instanceof AttributeEntryPair) {
			final AttributeEntryPair attributeValue = (AttributeEntryPair) attribute;
			return ValueConverters.INSTANCE.getStringValue(attributeValue.getAttribute(), attributeValue.getTableEntry(),
					ValueConverters.Type.PLAIN);
		} else if (attribute instanceof LinkedObjectsEntryPair) {
			final LinkedObjectsEntryPair attributeValue = (LinkedObjectsEntryPair) attribute;
			return ValueConverters.INSTANCE.getStringValue(attributeValue.getLinkedObjects(), attributeValue.getTableEntry(),
					ValueConverters.Type.PLAIN);
		}
		return null;
	}

	/**
	 * The entry key creates a new entry under a parent entry or a table, placed after afterItem.
	 * An attribute key writes nothing to the database; it only pairs the table's attribute
	 * definition with the entry for a later setValue. Any other key or parent type gives null.
	 */
	@Override
	public Object create(final Object parentItem, final Object afterItem, final String mappingId) {
		if (mappingId.equals(DatabaseSyncContentAdapter.MID_OBJECT)) {
			if (parentItem instanceof ITableEntryAdapter
					&& (afterItem == null || afterItem instanceof ITableEntryAdapter)) {
				return create((ITableEntryAdapter) parentItem, (ITableEntryAdapter) afterItem);
			} else if (parentItem instanceof ITableAdapter
					&& (afterItem == null || afterItem instanceof ITableEntryAdapter)) {
				return create((ITableAdapter) parentItem, (ITableEntryAdapter) afterItem);
			}
			return null;
		}
		final String attributeId = getAttributeId(mappingId);
		if (attributeId != null) {
			if (parentItem instanceof ITableEntryAdapter) {
				try {
					return create((ITableEntryAdapter) parentItem,
							((ITableEntryAdapter) parentItem).getTable().getTableEntryAttribute(attributeId));
				} catch (final ConnectionException e) {
					Logger.error(e);
				}
			}
			return null;
		}
		return null;
	}

	private Object create(final ITableEntryAdapter tableEntry, final AttributeAdapter attribute) {
		return new AttributeEntryPair(attribute, tableEntry);
	}

	/**
	 * The index is computed against all of the parent's entries as getEntries returns them.
	 */
	private Object create(final ITableEntryAdapter tableEntryParent, final ITableEntryAdapter afterTableEntry) {
		try {
			final int index = getInsertIndex(tableEntryParent.getEntries(), afterTableEntry);
			return tableEntryParent.createTableEntryAt(index, null);
		} catch (final ConnectionException e) {
			Logger.error(e);
		}
		return null;
	}

	private Object create(final ITableAdapter table, final ITableEntryAdapter afterTableEntry) {
		try {
			final int index = getInsertIndex(table.getEntries(), afterTableEntry);
			return table.createTableEntryAt(index, null);
		} catch (final ConnectionException e) {
			Logger.error(e);
		}
		return null;
	}

	/**
	 * Returns one past the position of afterTableEntry, or the list size when it is null or
	 * absent. Example: entries [A, B, C] with afterTableEntry B give 2, inserting between B and C;
	 * null gives 3, appending.
	 */
	private int getInsertIndex(final List<? extends ITableEntryAdapter> childEntries,
			final ITableEntryAdapter afterTableEntry) {
		int index = 0;
		final Iterator<? extends ITableEntryAdapter> iter = childEntries.iterator();
		while (iter.hasNext()) {
			index++;
			if (iter.next().equals(afterTableEntry)) {
				break;
			}
		}
		return index;
	}

	/**
	 * Only attribute and link pairs are editable; any other non-null element is read-only.
	 */
	@Override
	public boolean isReadOnly(final Object attribute, final String mappingKey) {
		if (attribute == null) {
			return false;// allow both adding (even for read only types) and editing. 
		}
		return !(attribute instanceof AttributeEntryPair) && !(attribute instanceof LinkedObjectsEntryPair);
	}

	/**
	 * Wraps the text in an AttributeValueAdapter for the pair's attribute and stores it on the
	 * pair's entry. Other element kinds, including link pairs, are not written here.
	 */
	@Override
	public void setValue(final Object attribute, final String value) {
		if (attribute instanceof AttributeEntryPair) {
			final AttributeEntryPair attributeEntry = (AttributeEntryPair) attribute;
			final AttributeValueAdapter attributeValue = new AttributeValueAdapter(value,
					attributeEntry.getAttribute());
			try {
				attributeEntry.getTableEntry().setAttribute(attributeEntry.getAttribute(), attributeValue);
			} catch (final ConnectionException e) {
				Logger.error(e);
			}
		}
	}

	/**
	 * Only entry children are deleted, through whichever parent kind holds them; other
	 * combinations are ignored.
	 */
	@Override
	public void remove(final Object parent, final Object child) {
		try {
			if (child instanceof ITableEntryAdapter) {
				if (parent instanceof ITableEntryAdapter) {
					((ITableEntryAdapter) parent).deleteTableEntry((ITableEntryAdapter) child);
				} else if (parent instanceof ITableAdapter) {
					((ITableAdapter) parent).deleteTableEntry((ITableEntryAdapter) child);
				}
			}
		} catch (final ConnectionException e) {
			Logger.error(e);
		}
	}

	/**
	 * The returned runnable resolves the table from the input, either directly or through the
	 * entry, and does nothing if there is none. If opening for writing fails, the wrapped runnable
	 * is not run at all.
	 */
	@Override
	public Runnable encloseModelChanges(final Runnable runnable, final Object input) {
		return new Runnable() {
			@Override
			public void run() {
				ITableAdapter table = null;
				if (input instanceof ITableAdapter) {
					table = (ITableAdapter) input;
				} else if (input instanceof ITableEntryAdapter) {
					table = ((ITableEntryAdapter) input).getTable();
				}
				if (table == null) {
					return;
				}
				try {
					table.openMode(IEditableAdapter.OpenMode.WRITE);
				} catch (final ConnectionException e) {
					Logger.error(e);
					return;
				}
				try {
					runnable.run();
				} finally {
					// Closing before reopening in READ mode ends the write session even when the
					// runnable threw.
					try {
						table.close();
						table.openMode(IEditableAdapter.OpenMode.READ);
					} catch (final ConnectionException e) {
						Logger.error(e);
					}
					// cleanUp runs even when the changes, closing or reopening failed.
					table.cleanUp();
				}
			}
		};
	}

	/**
	 * Null stands for the top of the tree, which may always have children; below it, only
	 * entry-level items may.
	 */
	@Override
	public boolean canItemHaveChildren(final String mappingId, final String childMappingId) {
		return mappingId == null ? true : mappingId.equals(DatabaseSyncContentAdapter.MID_OBJECT);
	}
	
	/**
	 * local is read as a map whose keys carry an entry ID after "@" and whose values hold comma-
	 * or semicolon-separated location fields; getBDEntriesFromLink resolves it to database
	 * entries. Existing links count only when they sit in one of the link tables named in
	 * lmsIDsToUse.
	 */
	@SuppressWarnings("unchecked")
	//Replaces the outgoing and incoming links of the current db object by links to all selected requirements.
	@Override
	public void syncLinks(final Object local, final ILinkedObjectsEntryPair currentlyLinked, final List<String> lmsIDsToUse) {
		// Both directions are always created, so each local link becomes a pair of links, one each
		// way.
		final boolean createIncoming = true;
		final boolean createOutgoing = true;
		if (local == null) {
			return;
		}
		if (lmsIDsToUse == null || lmsIDsToUse.isEmpty()) {
			Logger.error("Could not syncronize because no link table was chosen. Exiting.");
			return;
		}
		if (!(currentlyLinked instanceof ILinkedObjectsEntryPair)) {
			Logger.error("Attempting to syncronise requirements with normal attributes. Funtion not implemented yet. Exiting.");
			return;
		}
		final LinkedObjectsEntryPair pair = (LinkedObjectsEntryPair) currentlyLinked;
		final IDatabaseAdapter database = pair.getTableEntry().getTable().getDatabase();
		ILinkTableAdapter lmToUse = null;
		try {
			// Only the first listed link table receives new links, although existing links in
			// every listed table are considered.
			lmToUse = (ILinkTableAdapter) database.getDatabaseItemByUniqueIdentifier(lmsIDsToUse.get(0));
		} catch (ConnectionException e) {
			Logger.error("Could not connect to a link table with id " + lmsIDsToUse.get(0) + ". Synchronization stopped.", e);
			return;
		}
		//Scan whole requirement data base and find links to already linked ones
		final Map<String, String> localLinkedObjects = (Map<String, String>) local;
		final HashMap<String, ITableEntryAdapter> bdEntriesFromLocalLinks = getBDEntriesFromLink(database, localLinkedObjects);

		//In incoming and outgoing link list find those that link with current requirement to remove them or synchronize if found.
		final List<ILinkAdapter> relevantOutgoingLinks = getRelevantOutgoingLinks(lmsIDsToUse, pair.getTableEntry());
		final List<ILinkAdapter> relevantIncomingLinks = getRelevantIncomingLinks(lmsIDsToUse, pair.getTableEntry());
		// A null list means the links could not be read, so syncing stops before any link is
		// created or deleted.
		if (relevantOutgoingLinks == null || relevantIncomingLinks == null) {
			return;
		}
		//Create or find link for every requirement linked with current entry (if incoming or outgoing by config)
		for (final ITableEntryAdapter toLinkWith : bdEntriesFromLocalLinks.values()) {
			// Example: local links to A and B, with existing links out to A, in from A and out to
			// C. A has both, so it is kept by dropping both links from the lists. B has neither,
			// so both directions are created. The link out to C stays in the list and is deleted
			// after the loop.
			final ILinkAdapter outLink = relevantOutgoingLinks.stream()
					.filter(oLin -> oLin.getTargetEntryIdentifier().equals(toLinkWith.getUniqueID()))
					.findAny().orElse(null);
			final ILinkAdapter inLink = relevantIncomingLinks.stream()
					.filter(iLin -> iLin.getSourceEntryIdentifier().equals(toLinkWith.getUniqueID()))
					.findAny().orElse(null);
			//If link was found keep it in relationship list
			if (outLink != null && inLink != null) {
				relevantOutgoingLinks.remove(outLink);
				relevantIncomingLinks.remove(inLink);
			} else {
				// With only one direction present, that link is deleted and both directions are
				// recreated below, rather than only the missing one being added.
				if (outLink != null) {
					relevantOutgoingLinks.remove(outLink);
					removeLink(outLink);
				}
				if (inLink != null) {
					relevantIncomingLinks.remove(inLink);
					removeLink(inLink);
				}
				//Link is missing in destination requirement under current user settings (incoming, outgoing, both)
				linkObjects(database, pair.getTableEntry(), toLinkWith, lmToUse, createIncoming, createOutgoing);
			}
		}
		//All links that are left we need to remove
		removeLinks(relevantOutgoingLinks);
		removeLinks(relevantIncomingLinks);
	}

	/**
	 * Opens either entry's table for writing only when it cannot already create entries, and
	 * always opens the link table for writing; this method does not close them. An incoming link
	 * from toLinkWith and an outgoing link to it are created as the flags request.
	 */
	private void linkObjects(final IDatabaseAdapter database, final ITableEntryAdapter tableEntry,
			final ITableEntryAdapter toLinkWith, final ILinkTableAdapter lmToUse, final boolean createIncoming,
			final boolean createOutgoing) {
		try {
			final ITableAdapter mainObjectTable = tableEntry.getTable();
			final ITableAdapter linkedObjectTable = toLinkWith.getTable();
			if (!linkedObjectTable.canCreateEntries()) {
				System.out.println("Opening main module");
				linkedObjectTable.openMode(IEditableAdapter.OpenMode.WRITE);
			}
			if (!mainObjectTable.canCreateEntries()) {
				System.out.println("Opening linkedObj module");
				mainObjectTable.openMode(IEditableAdapter.OpenMode.WRITE);
			}
			if (!lmToUse.canOpenMode(IEditableAdapter.OpenMode.WRITE)) {
				System.out.println("LM cannot write");
			}
			lmToUse.openMode(IEditableAdapter.OpenMode.WRITE);
			if (createIncoming) {
				database.createLink(toLinkWith, tableEntry, lmToUse);
			}
			if (createOutgoing) {
				database.createLink(tableEntry, toLinkWith, lmToUse);
			}
		} catch (final ConnectionException e) {
			Logger.error(e);
		}

	}

	/**
	 * Puts the link's target, source and link table into write mode as needed, then deletes
	 * through the link table's database. On a connection failure the error is logged and the link
	 * remains.
	 */
	private void removeLink(final ILinkAdapter link) {
		try {
			final ITableAdapter moduleT = link.getTargetTable();
			final ITableAdapter moduleS = link.getSourceTable();
			final ILinkTableAdapter lm = link.getLinkTable();
			if (!moduleT.canCreateEntries()) {
				System.out.println("Opening T module");
				moduleT.openMode(IEditableAdapter.OpenMode.WRITE);
			}
			if (!moduleS.canCreateEntries()) {
				System.out.println("Opening S module");
				moduleS.openMode(IEditableAdapter.OpenMode.WRITE);
			}
			if (!lm.canOpenMode(IEditableAdapter.OpenMode.WRITE)) {
				System.out.println("LM cannot write");
			}
			lm.openMode(IEditableAdapter.OpenMode.WRITE);
			System.out.println("removing");
			lm.getDatabase().deleteLink(link);
		} catch (final ConnectionException e) {
			Logger.error("Could not remove link due to one of the modules being closed.", e);
		}
	}

	/**
	 * removeLink catches its own failures, so one failed removal does not stop the rest.
	 */
	private void removeLinks(final List<ILinkAdapter> toRemove) {
		toRemove.stream().forEach(link -> removeLink(link));
	}

	/**
	 * Keeps only incoming links whose link table id is in lmsIDsToUse; a link whose table id
	 * cannot be read is dropped. Returns null, not an empty list, when the links cannot be listed.
	 */
	private List<ILinkAdapter> getRelevantIncomingLinks(final List<String> lmsIDsToUse, final ITableEntryAdapter tEntry) {
		List<ILinkAdapter> relevantIncomingLinks = null;
		try {
			relevantIncomingLinks = tEntry
					.getIncomingLinks()
					.stream()
					.filter(link -> {
						try {
							return lmsIDsToUse.contains(link.getLinkTable().getUniqueID());
						} catch (final ConnectionException e1) {
							Logger.error("Could not read UID of a link table.", e1);
						}
						return false;
					})
					.collect(Collectors.toList());
		} catch (final ConnectionException e) {
			Logger.error("Could not read DB table or it's incomming links.", e);
		}
		return relevantIncomingLinks;
	}

	/**
	 * Same filtering as getRelevantIncomingLinks, applied to outgoing links.
	 */
	private List<ILinkAdapter> getRelevantOutgoingLinks(final List<String> lmsIDsToUse, final ITableEntryAdapter tEntry) {
		List<ILinkAdapter> relevantOutgoingLinks = null;
		try {
			relevantOutgoingLinks = tEntry
					.getOutgoingLinks()
					.stream()
					.filter(link -> {
						try {
							return lmsIDsToUse.contains(link.getLinkTable().getUniqueID());
						} catch (final ConnectionException e1) {
							Logger.error("Could not read UID of a link table.", e1);
						}
						return false;
					})
					.collect(Collectors.toList());

		} catch (final ConnectionException e) {
			Logger.error("Could not read DB table or outgoing links stored in it.", e);
		}
		return relevantOutgoingLinks;
	}

	/**
	 * Resolves each local link to an entry of this database. The value is split on commas or
	 * semicolons: field 0 must equal the database type or field 1 occur in its URL, and field 2
	 * must also occur in the URL; field 3 is the table path. The entry is then matched by the ID
	 * after "@" in the key. Each table's entries are read once and cached by table id. Results
	 * stay keyed by the original local key.
	 */
	private HashMap<String, ITableEntryAdapter> getBDEntriesFromLink(final IDatabaseAdapter database, final Map<String, String> localLinks) {
		final HashMap<String, ITableEntryAdapter> linkedObjects = new HashMap<>();
		final HashMap<String, List<? extends ITableEntryAdapter>> hashedObjects = new HashMap<>();
		for (final Map.Entry<String, String> entry : localLinks.entrySet()) {
			final String[] fields = entry.getValue().split(",|;");
			List<? extends ITableEntryAdapter> allTableEntries = null;
			try {
				final String dbUrl = database.getURL();
				if ((database.getDatabaseType().equals(fields[0]) || dbUrl.contains(fields[1]))
						&& dbUrl.contains(fields[2])) {
					final ITableAdapter dbTable = (ITableAdapter) database.getDatabaseItemByPath(fields[3], ITableAdapter.class);
					if (!hashedObjects.containsKey(dbTable.getUniqueID())) {
						dbTable.openMode(IEditableAdapter.OpenMode.READ);
						hashedObjects.put(dbTable.getUniqueID(), dbTable.getAllEntries());
					}
					allTableEntries = hashedObjects.get(dbTable.getUniqueID());
					final String[] keyParts = entry.getKey().split("@");
					final Optional<? extends ITableEntryAdapter> linkedEntry = allTableEntries.stream()
							.filter(tEntry -> tEntry.getID().equals(keyParts[1])).findFirst();
					if (linkedEntry.isPresent()) {
						linkedObjects.put(entry.getKey(), linkedEntry.get());
					} else {
						// Unresolved links are left out of the result, so syncLinks deletes any
						// existing link to that entry.
						Logger.error("Attempting to syncronize with requirement that is not there anymore");
					}
				} else {
					// link points to another database, which holds no entry to link with here
					continue;
				}
			} catch (final ConnectionException e) {
				Logger.error("Could not connect to a db table or retrieve its entries", e);
			}
		}
		return linkedObjects;
	}

}
