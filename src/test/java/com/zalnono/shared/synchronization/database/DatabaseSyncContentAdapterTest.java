/*
 * Exercises DatabaseSyncContentAdapter against an in-memory sample database fetched from
 * ConnectionManager. It covers reading tables, entries and attribute pairs, naming items and
 * mapping keys, and following links through chosen link tables. It also covers creating, writing
 * and removing inside encloseModelChanges, and synchronizing links from a map of local IDs. Every
 * test starts from the data file again, so one test's edits are not seen by the next. The last
 * test checks the bundle Activator through a recording BundleContext proxy.
 */
package com.zalnono.shared.synchronization.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalnono.shared.database.IDatabaseAdapter;
import com.zalnono.shared.database.ILinkAdapter;
import com.zalnono.shared.database.ITableAdapter;
import com.zalnono.shared.database.ITableEntryAdapter;
import com.zalnono.shared.database.manager.ConnectionManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;

/**
 * The content adapter on the sample Doors database, joined through ConnectionManager.
 */
class DatabaseSyncContentAdapterTest {

	/**
	 * Unique IDs of the sample's two link tables; tests pass them in lists to choose which link
	 * tables count.
	 */
	private static final String SATISFIES = "/Project/Links/Satisfies";
	private static final String REFINES = "/Project/Links/Refines";

	/**
	 * JUnit builds a new test instance for every test method, so each test works with its own
	 * adapter.
	 */
	private final DatabaseSyncContentAdapter adapter = new DatabaseSyncContentAdapter();
	private IDatabaseAdapter database;
	private ITableAdapter system;

	/**
	 * ConnectionManager hands back the same database object for equal settings (the wizard test
	 * asserts this with assertSame), so this forced reload is what drops entries, values and links
	 * changed by an earlier test.
	 */
	@BeforeEach
	void reloadSample() throws Exception {
		this.database = ConnectionManager.INSTANCE
				.getDatabase(Map.of("connector", "doors", "file", "stubs/doors-sample.txt"));
		this.database.forceReloadIfLoaded();
		this.system = table("/Project/System");
	}

	private ITableAdapter table(final String path) throws Exception {
		return (ITableAdapter) this.database.getDatabaseItemByPath(path, ITableAdapter.class);
	}

	/**
	 * Searches entries of the table at every depth, deleted ones included, by local ID such as
	 * "2"; get() throws when no entry has that ID, failing the test.
	 */
	private ITableEntryAdapter entry(final ITableAdapter table, final String id) throws Exception {
		return table.getAllEntries().stream().filter(entry -> entry.getID().equals(id)).findFirst().get();
	}

	/**
	 * Labels each item through the adapter's getName, so tables, entries and attribute pairs
	 * compare as strings.
	 */
	private List<String> names(final List<?> items) {
		return items.stream().map(this.adapter::getName).collect(Collectors.toList());
	}

	/**
	 * Reads a value the way the sync does: first the attribute pair of the item for the mapping
	 * ID, then that pair's value.
	 */
	private String value(final Object item, final String mappingId) {
		return this.adapter.getValue(this.adapter.getAttribute(item, mappingId));
	}

	/**
	 * System lists its top entries Power and Housing, and Power its children, while a plain string
	 * gives an empty list. getAttribute gives null for an unknown attribute ID, for the "Object"
	 * key and for a table.
	 */
	@Test
	void readsTheEntriesOfTheSampleTableAndTheirValues() throws Exception {
		assertEquals(List.of("Power", "Housing"), names(this.adapter.getChildItems(this.system)));
		final ITableEntryAdapter power = entry(this.system, "1");
		assertEquals(List.of("Supply voltage", "Battery backup"), names(this.adapter.getChildItems(power)));
		assertEquals(List.of(), this.adapter.getChildItems("no table"));
		assertEquals("The device runs on 230 V.", value(entry(this.system, "2"), "attr-text"));
		assertEquals("high", value(entry(this.system, "2"), "attr-priority"));
		assertNull(this.adapter.getAttribute(power, "attr-unknown"));
		assertNull(this.adapter.getAttribute(power, "Object"));
		assertNull(this.adapter.getAttribute(this.system, "attr-text"));
	}

	/**
	 * getName accepts a table, an entry, an attribute pair ("Object Text" for attr-text) and a
	 * bare mapping ID string, where "attr-priority" gives "priority" and "Object" comes back
	 * unchanged.
	 */
	@Test
	void namesTablesEntriesAttributesAndMappingIds() throws Exception {
		assertEquals("System", this.adapter.getName(this.system));
		assertEquals("Power", this.adapter.getName(entry(this.system, "1")));
		assertEquals("Object Text", this.adapter.getName(this.adapter.getAttribute(entry(this.system, "1"), "attr-text")));
		assertEquals("priority", this.adapter.getName("attr-priority"));
		assertEquals("Object", this.adapter.getName("Object"));
	}

	/**
	 * Keys come in two levels: a null parent key offers only "Object", and under "Object" come the
	 * attribute IDs of the item's table in table order. An entry stands for its table, so entry 3
	 * gives the same keys as System. Software has a single attribute, and a string that is no
	 * table gives an empty list.
	 */
	@Test
	void mappingKeysAreObjectAtTheTopAndTheTableAttributesBelow() throws Exception {
		assertEquals(List.of("Object"), this.adapter.getMappingKeys(this.system, null));
		assertEquals(List.of("attr-text", "attr-priority"), this.adapter.getMappingKeys(this.system, "Object"));
		assertEquals(List.of("attr-text", "attr-priority"),
				this.adapter.getMappingKeys(entry(this.system, "3"), "Object"));
		assertEquals(List.of("attr-text"), this.adapter.getEntryMappingKeys(table("/Project/Software")));
		assertEquals(List.of(), this.adapter.getMappingKeys("no table", "Object"));
	}

	/**
	 * Only the given link tables are followed. getValue of a pair with one linked entry gives that
	 * entry's local ID: "1" through Satisfies, "4" through Refines. With both tables the list
	 * holds Software entry 1 then System entry 4, and the pair keeps the parent passed in. A table
	 * in place of an entry gives null.
	 */
	@Test
	void linkedObjectsComeOnlyThroughTheChosenLinkTables() throws Exception {
		final ITableEntryAdapter voltage = entry(this.system, "2");
		assertEquals("1", this.adapter.getValue(this.adapter.getLinkedObjects(voltage, "Object", null, List.of(SATISFIES))));
		assertEquals("4", this.adapter.getValue(this.adapter.getLinkedObjects(voltage, "Object", null, List.of(REFINES))));
		final LinkedObjectsEntryPair both = (LinkedObjectsEntryPair) this.adapter.getLinkedObjects(voltage, "Object",
				"parent", List.of(SATISFIES, REFINES));
		assertEquals(List.of(entry(table("/Project/Software"), "1"), entry(this.system, "4")), both.getLinkedObjects());
		assertEquals("parent", both.getLocalObjParent());
		assertNull(this.adapter.getLinkedObjects(this.system, "Object", null, List.of(SATISFIES)));
	}

	/**
	 * An entry matches only "Object" and an attribute pair only its own attribute ID, which keeps
	 * the two levels apart; a table matches neither.
	 */
	@Test
	void entriesMatchObjectAndAttributePairsTheirOwnKey() throws Exception {
		final ITableEntryAdapter power = entry(this.system, "1");
		assertTrue(this.adapter.matchesMappingKey(power, "Object"));
		assertFalse(this.adapter.matchesMappingKey(power, "attr-text"));
		final Object text = this.adapter.getAttribute(power, "attr-text");
		assertTrue(this.adapter.matchesMappingKey(text, "attr-text"));
		assertFalse(this.adapter.matchesMappingKey(text, "attr-priority"));
		assertFalse(this.adapter.matchesMappingKey(this.system, "Object"));
	}

	/**
	 * create puts the new entry right after the sibling, or at the end for a null sibling, so
	 * System reads Power, new, Housing, new. New entries get IDs 6, 7 and 8 in creation order. An
	 * attribute key under an entry yields a pair for setValue. An attribute key under a table, or
	 * a sibling that is no entry, yields null. The written text is still there after the enclosure
	 * ends.
	 */
	@Test
	void createsEntriesAfterTheGivenOneOrAtTheEndAndPairsThatWriteValues() throws Exception {
		final ITableEntryAdapter power = entry(this.system, "1");
		final ITableEntryAdapter voltage = entry(this.system, "2");
		final ITableEntryAdapter housing = entry(this.system, "4");
		// encloseModelChanges only returns a Runnable; nothing happens until run() is called, with
		// the given item's table open for writing.
		this.adapter.encloseModelChanges(() -> {
			final Object afterPower = this.adapter.create(this.system, power, "Object");
			final Object atEnd = this.adapter.create(this.system, null, "Object");
			final Object child = this.adapter.create(power, voltage, "Object");
			this.adapter.setValue(this.adapter.create(child, null, "attr-text"), "new text");
			assertEquals(List.of(power, afterPower, housing, atEnd),
					this.adapter.getChildItems(this.system));
			assertEquals(child, this.adapter.getChildItems(power).get(1));
			assertEquals(List.of("6", "7", "8"), List.of(((ITableEntryAdapter) afterPower).getID(),
					((ITableEntryAdapter) atEnd).getID(), ((ITableEntryAdapter) child).getID()));
			assertNull(this.adapter.create(this.system, null, "attr-text"));
			assertNull(this.adapter.create(this.system, "no entry", "Object"));
		}, this.system).run();
		assertEquals("new text", value(entry(this.system, "8"), "attr-text"));
	}

	/**
	 * isReadOnly is false for the root, for attribute pairs and for linked-object pairs, and true
	 * for an entry under "Object". Removal goes through the parent: an entry for a child entry,
	 * the table for a top entry. Passing power opens its table, so top entries of System can be
	 * removed in the same run.
	 */
	@Test
	void onlyValuesAreWritableAndRemovedEntriesAreNoLongerListed() throws Exception {
		final ITableEntryAdapter power = entry(this.system, "1");
		final ITableEntryAdapter battery = entry(this.system, "3");
		final ITableEntryAdapter housing = entry(this.system, "4");
		final Object text = this.adapter.getAttribute(power, "attr-text");
		assertFalse(this.adapter.isReadOnly(null, "Object"));
		assertFalse(this.adapter.isReadOnly(text, "attr-text"));
		assertFalse(this.adapter.isReadOnly(this.adapter.getLinkedObjects(power, "Object", null, List.of()), "Object"));
		assertTrue(this.adapter.isReadOnly(power, "Object"));
		this.adapter.encloseModelChanges(() -> {
			this.adapter.setValue(text, "changed");
			this.adapter.remove(power, battery);
			this.adapter.remove(this.system, housing);
		}, power).run();
		assertEquals("changed", this.adapter.getValue(text));
		assertEquals(List.of("Supply voltage"), names(this.adapter.getChildItems(power)));
		assertEquals(List.of("Power"), names(this.adapter.getChildItems(this.system)));
	}

	/**
	 * Changes take effect only while the enclosure has the table open, and the table is closed
	 * again afterwards. setValue and remove called outside leave the text and the two top entries
	 * as they were. A plain string as the item also leaves the value unchanged.
	 */
	@Test
	void changesRunWithTheTableOpenForWriteAndAreRefusedOutside() throws Exception {
		final Object text = this.adapter.getAttribute(entry(this.system, "1"), "attr-text");
		this.adapter.encloseModelChanges(() -> assertTrue(this.system.canCreateEntries()), this.system).run();
		assertFalse(this.system.canCreateEntries());
		this.adapter.setValue(text, "refused");
		this.adapter.remove(this.system, entry(this.system, "4"));
		assertEquals("The device is powered from the mains.", this.adapter.getValue(text));
		assertEquals(2, this.adapter.getChildItems(this.system).size());
		this.adapter.encloseModelChanges(() -> this.adapter.setValue(text, "not run"), "no table").run();
		assertEquals("The device is powered from the mains.", this.adapter.getValue(text));
	}

	/**
	 * The root (null) may hold "Object", "Object" may hold attribute keys, and an attribute key
	 * holds nothing.
	 */
	@Test
	void onlyTheRootAndObjectsHaveChildren() {
		assertTrue(this.adapter.canItemHaveChildren(null, "Object"));
		assertTrue(this.adapter.canItemHaveChildren("Object", "attr-text"));
		assertFalse(this.adapter.canItemHaveChildren("attr-text", "Object"));
	}

	/**
	 * Each map value is connector, host, database name and table path, comma-separated. Only
	 * Software entry 1 gets linked; REQ@2 names another database and leads nowhere. The sample's
	 * Satisfies link to Software entry 2 is gone, and links run both ways between battery and
	 * Software entry 1. A second identical run leaves both link lists equal, so nothing is
	 * duplicated, and the Refines link between System entries 4 and 2 is untouched.
	 */
	@Test
	void syncLinksLinksTheEntryBothWaysWithExactlyTheLocalLinks() throws Exception {
		final ITableAdapter software = table("/Project/Software");
		final ITableEntryAdapter battery = entry(this.system, "3");
		final Map<String, String> local = Map.of("REQ@1", "Doors,host,doors-sample,/Project/Software",
				"REQ@2", "Jira,elsewhere,other-db,/Project/Software");
		final List<String> linkTables = List.of(SATISFIES);
		this.adapter.syncLinks(local, (LinkedObjectsEntryPair) this.adapter.getLinkedObjects(battery, "Object", null,
				linkTables), linkTables);
		assertEquals(List.of(entry(software, "1")), battery.getLinkedObjects(linkTables));
		final List<ILinkAdapter> outgoing = battery.getOutgoingLinks();
		final List<ILinkAdapter> incoming = battery.getIncomingLinks();
		assertEquals(List.of(entry(software, "1").getUniqueID()),
				outgoing.stream().map(ILinkAdapter::getTargetEntryIdentifier).collect(Collectors.toList()));
		assertEquals(List.of(entry(software, "1").getUniqueID()),
				incoming.stream().map(ILinkAdapter::getSourceEntryIdentifier).collect(Collectors.toList()));
		assertEquals(List.of(), entry(software, "2").getLinkedObjects(linkTables));
		this.adapter.syncLinks(local, (LinkedObjectsEntryPair) this.adapter.getLinkedObjects(battery, "Object", null,
				linkTables), linkTables);
		assertEquals(outgoing, battery.getOutgoingLinks());
		assertEquals(incoming, battery.getIncomingLinks());
		assertEquals(List.of(entry(this.system, "2")), entry(this.system, "4").getLinkedObjects(List.of(REFINES)));
	}

	/**
	 * An empty map removes all of battery's Satisfies links, and the link table stays open for
	 * writing after the call.
	 */
	@Test
	void syncLinksWithoutLocalLinksRemovesTheEntrysLinksWithTheLinkTableOpenForWrite() throws Exception {
		final ITableEntryAdapter battery = entry(this.system, "3");
		final List<String> linkTables = List.of(SATISFIES);
		this.adapter.syncLinks(Map.of(), (LinkedObjectsEntryPair) this.adapter.getLinkedObjects(battery, "Object", null,
				linkTables), linkTables);
		assertEquals(List.of(), battery.getLinkedObjects(linkTables));
		assertTrue(table(SATISFIES).canCreateEntries());
	}

	/**
	 * With no link table chosen, nothing is removed or added: battery keeps its sample link to
	 * Software entry 2 although the map is not empty.
	 */
	@Test
	void syncLinksWithoutAChosenLinkTableChangesNothing() throws Exception {
		final ITableEntryAdapter battery = entry(this.system, "3");
		final Object pair = this.adapter.getLinkedObjects(battery, "Object", null, List.of(SATISFIES));
		this.adapter.syncLinks(Map.of("REQ@1", "Doors,host,doors-sample,/Project/Software"),
				(LinkedObjectsEntryPair) pair, List.of());
		assertEquals(List.of(entry(table("/Project/Software"), "2")), battery.getLinkedObjects(List.of(SATISFIES)));
	}

	@Test
	void activatorKeepsTheInstanceAfterStopButNotTheContext() throws Exception {
		final List<String> calls = new ArrayList<>();
		// The proxy records every BundleContext method called and answers null, so start and stop
		// run without a framework. After stop the static context is null while getDefault still
		// returns the instance.
		final BundleContext context = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { BundleContext.class }, (proxy, method, args) -> {
					calls.add(method.getName());
					return null;
				});
		final Activator activator = new Activator();
		activator.start(context);
		assertSame(context, Activator.getContext());
		assertSame(activator, Activator.getDefault());
		activator.stop(context);
		assertTrue(calls.contains("removeBundleListener"));
		assertNull(Activator.getContext());
		assertSame(activator, Activator.getDefault());
	}
}
