/*
 * Drives the four wizard pages from SyncDatabasePageProvider inside a non-blocking WizardDialog,
 * firing SWT events at their trees and buttons and pumping the display until it and the job
 * manager are quiet. Order matters: goTo picks a connection, then shows each later page in turn
 * and picks the System table and Housing entry, since each page fills from the choice before it.
 * The stored connection settings are captured once and written back after every test. The
 * connector "doors" is white-listed once, after checking it was hidden before.
 */
package com.zalnono.shared.synchronization.database.ui.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalnono.shared.database.IDatabaseAdapter;
import com.zalnono.shared.database.ITableAdapter;
import com.zalnono.shared.database.ITableEntryAdapter;
import com.zalnono.shared.database.manager.ConnectionManager;
import com.zalnono.shared.database.ui.preferences.PreferenceSource;
import com.zalnono.shared.database.ui.preferences.PreferenceSourceProvider;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The four pages of SyncDatabasePageProvider in a real WizardDialog on the sample Doors database, driven
 * through the SWT events of their trees.
 */
class SyncDatabasePageProviderTest {

	/**
	 * Settings that ConnectionManager maps to the sample database; equal maps give the same
	 * database object, as the connection page test asserts.
	 */
	private static final Map<String, String> SAMPLE = Map.of("connector", "doors", "file", "stubs/doors-sample.txt");
	private static final PreferenceSource SETTINGS = PreferenceSourceProvider.INSTANCE.getPreferenceSource();
	/**
	 * Read when the class loads, before any test changes the settings, so close can restore the
	 * original value.
	 */
	private static final String STORED = SETTINGS.getString(PreferenceSource.CONNECTION_SETTINGS);
	private static boolean hiddenBeforeWhiteList;

	private final SyncDatabasePageProvider provider = new SyncDatabasePageProvider();
	private List<IWizardPage> pages;
	private WizardDialog dialog;
	private IDatabaseAdapter database;

	/**
	 * Static, so it works through an instance of its own: it opens the dialog and notes whether
	 * the connection tree is empty, and only then white-lists the connector. The first test can
	 * then assert the connector was hidden beforehand.
	 */
	@BeforeAll
	static void whiteListDoors() {
		final SyncDatabasePageProviderTest test = new SyncDatabasePageProviderTest();
		test.open();
		hiddenBeforeWhiteList = test.tree(0, 0).getItemCount() == 0;
		test.close();
		DbConnPage.addToWhiteList("doors");
	}

	@BeforeEach
	void open() {
		// Ensures a Display exists on this thread before the dialog creates widgets.
		Display.getDefault();
		this.pages = this.provider.createPages();
		final Wizard wizard = new Wizard() {

			@Override
			public void addPages() {
				SyncDatabasePageProviderTest.this.pages.forEach(this::addPage);
			}

			@Override
			public boolean performFinish() {
				return true;
			}
		};
		this.dialog = new WizardDialog(null, wizard);
		// A blocking open would run the event loop until the dialog closed; here events are
		// dispatched by pump instead.
		this.dialog.setBlockOnOpen(false);
		this.dialog.open();
	}

	@AfterEach
	void close() {
		this.dialog.close();
		SETTINGS.setValue(PreferenceSource.CONNECTION_SETTINGS, STORED);
	}

	/**
	 * Dispatches SWT events until three rounds in a row find none while the job manager is idle,
	 * or five seconds pass. A dispatched event resets the count, and a round with jobs running
	 * sleeps without counting, so background work can finish. With nothing pending the loop ends
	 * after three 20 ms sleeps. On timeout it simply returns and the next assertion decides.
	 */
	private static void pump() {
		final long end = System.currentTimeMillis() + 5000;
		for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end;) {
			if (Display.getDefault().readAndDispatch()) {
				quiet = 0;
			} else {
				quiet += Job.getJobManager().isIdle() ? 1 : 0;
				sleep();
			}
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(20);
		} catch (final InterruptedException e) {
			// Restores the interrupt flag instead of dropping it.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Depth-first walk that checks the control itself before its children, in the order
	 * getChildren gives. This order fixes which index tree(page, index) picks, e.g. index 1 for
	 * the favorites tree on the table page.
	 */
	private static <T extends Widget> List<T> widgets(final Control control, final Class<T> type, final List<T> found) {
		if (type.isInstance(control)) {
			found.add(type.cast(control));
		}
		if (control instanceof Composite) {
			for (final Control child : ((Composite) control).getChildren()) {
				widgets(child, type, found);
			}
		}
		return found;
	}

	private Tree tree(final int page, final int index) {
		return widgets(this.pages.get(page).getControl(), Tree.class, new ArrayList<>()).get(index);
	}

	private static List<String> texts(final TreeItem[] items) {
		return Arrays.stream(items).map(TreeItem::getText).collect(Collectors.toList());
	}

	private static void send(final Widget widget, final int type, final Widget item) {
		final Event event = new Event();
		// notifyListeners calls the listeners at once on this thread; the pump lets anything they
		// queue finish before the test checks.
		event.item = item;
		widget.notifyListeners(type, event);
		pump();
	}

	/** The item at the path of label beginnings, expanding on the way. */
	private static TreeItem item(final Tree tree, final String... path) {
		TreeItem[] items = tree.getItems();
		TreeItem item = null;
		for (final String text : path) {
			// Each step after the first fires Expand so a lazily filled item loads its children,
			// then sets it expanded before searching them. Labels match by prefix, so "2" finds
			// the entry shown as "2 Supply voltage"; get() fails the test when nothing matches.
			if (item != null) {
				send(tree, SWT.Expand, item);
				item.setExpanded(true);
				items = item.getItems();
			}
			item = Arrays.stream(items).filter(i -> i.getText().startsWith(text)).findFirst().get();
		}
		return item;
	}

	private static void click(final TreeItem item, final int type) {
		// Selects the item first so listeners reading the tree's selection see it; notifyListeners
		// alone selects nothing.
		item.getParent().setSelection(item);
		send(item.getParent(), type, item);
	}

	private void show(final int page) {
		this.dialog.showPage(this.pages.get(page));
		pump();
	}

	/** Chooses the Sample setting and, up to the page, the System table and the Housing entry. */
	private void goTo(final int page) throws Exception {
		// The reload drops state left in the shared database object. For goTo(3): choose Sample,
		// show page 1 and pick System, show page 2 and pick Housing, show page 3. For goTo(2)
		// Housing is not picked, because picks happen only when a later page follows.
		this.database = ConnectionManager.INSTANCE.getDatabase(SAMPLE);
		this.database.forceReloadIfLoaded();
		click(item(tree(0, 0), "doors", "Sample"), SWT.Selection);
		for (int i = 1; i <= page; i++) {
			show(i);
			if (i == 1 && page > 1) {
				click(item(tree(1, 0), "Project", "System"), SWT.Selection);
			}
			if (i == 2 && page > 2) {
				click(item(tree(2, 0), "4 Housing"), SWT.Selection);
			}
		}
	}

	private DbConnPage connPage() {
		return (DbConnPage) this.pages.get(0);
	}

	private DbTablePage tablePage() {
		return (DbTablePage) this.pages.get(1);
	}

	private DbEntryPage entryPage() {
		return (DbEntryPage) this.pages.get(2);
	}

	private DbLinksPage linksPage() {
		return (DbLinksPage) this.pages.get(3);
	}

	private ITableAdapter table(final String path) throws Exception {
		return (ITableAdapter) this.database.getDatabaseItemByPath(path, ITableAdapter.class);
	}

	/**
	 * Each stored setting is labelled by its ID and its map. Choosing the connector alone
	 * completes the page with the database for those settings, and choosing the setting also
	 * records its ID. DefaultSelection on the setting moves the dialog to the table page.
	 */
	@Test
	void connectionPageShowsWhiteListedConnectorsWithTheirSettings() throws Exception {
		assertTrue(hiddenBeforeWhiteList);
		final Tree tree = tree(0, 0);
		assertEquals(List.of("doors"), texts(tree.getItems()));
		assertEquals(List.of("Sample {file=stubs/doors-sample.txt, connector=doors}"), texts(tree.getItem(0).getItems()));
		assertFalse(connPage().isPageComplete());
		click(item(tree, "doors"), SWT.Selection);
		assertTrue(connPage().isPageComplete());
		assertSame(ConnectionManager.INSTANCE.getDatabase(SAMPLE), connPage().getSelectedDatabase());
		click(item(tree, "doors", "Sample"), SWT.Selection);
		assertEquals("Sample", connPage().getSelectedSettingId());
		assertSame(ConnectionManager.INSTANCE.getDatabase(SAMPLE), connPage().getSelectedDatabase());
		click(item(tree, "doors", "Sample"), SWT.DefaultSelection);
		assertSame(tablePage(), this.dialog.getCurrentPage());
	}

	@Test
	void connectionPageFollowsTheStoredSettings() {
		// Stored settings are ";"-separated, each an ID followed by "|key=value" pairs; after
		// pumping, the page shows the appended setting, and setSelection with a map picks the
		// setting whose pairs equal it.
		SETTINGS.setValue(PreferenceSource.CONNECTION_SETTINGS, STORED + ";Other|connector=doors|file=other.txt");
		pump();
		assertEquals(2, tree(0, 0).getItem(0).getItemCount());
		connPage().setSelection(Map.of("connector", "doors", "file", "other.txt"));
		assertEquals("Other", connPage().getSelectedSettingId());
		assertTrue(connPage().isPageComplete());
	}

	/**
	 * The Links folder expands to nothing on this page. The second tree lists favorites, and
	 * selecting one selects its table. selectTable takes the URI that ConnectionManager makes for
	 * a table.
	 */
	@Test
	void tablePageShowsFoldersTablesAndFavoritesAndSelectsTables() throws Exception {
		goTo(1);
		final Tree tree = tree(1, 0);
		assertEquals(List.of("System", "Software", "Links"), texts(item(tree, "Project", "Links").getParentItem().getItems()));
		send(tree, SWT.Expand, item(tree, "Project", "Links"));
		assertEquals(0, item(tree, "Project", "Links").getItemCount());
		assertFalse(tablePage().isPageComplete());
		click(item(tree, "Project", "Software"), SWT.Selection);
		assertSame(table("/Project/Software"), tablePage().getSelectedTable());
		assertTrue(tablePage().isPageComplete());
		final Tree favorites = tree(1, 1);
		assertEquals(List.of("System"), texts(favorites.getItems()));
		click(favorites.getItem(0), SWT.Selection);
		assertSame(table("/Project/System"), tablePage().getSelectedTable());
		tablePage().selectTable(ConnectionManager.INSTANCE.getURI(table("/Project/Software")));
		pump();
		assertSame(table("/Project/Software"), tablePage().getSelectedTable());
	}

	@Test
	void refreshDatabaseReadsTheDataFileAgain() throws Exception {
		// Works on a temporary copy of the data file under its own setting; the table line is
		// appended after the page is shown and appears once the refresh button, the first button
		// on the page, is pressed.
		final Path file = Files.createTempFile("doors", ".txt");
		Files.copy(Path.of("stubs/doors-sample.txt"), file, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		SETTINGS.setValue(PreferenceSource.CONNECTION_SETTINGS, "Copy|connector=doors|file=" + file);
		pump();
		click(item(tree(0, 0), "doors", "Copy"), SWT.Selection);
		show(1);
		Files.writeString(file, "table|/Project/Added\n", java.nio.file.StandardOpenOption.APPEND);
		final Button refresh = widgets(tablePage().getControl(), Button.class, new ArrayList<>()).get(0);
		send(refresh, SWT.Selection, null);
		assertEquals(List.of("System", "Software", "Links", "Added"),
				texts(item(tree(1, 0), "Project", "Added").getParentItem().getItems()));
	}

	/**
	 * Entries show as "<id> <name>" nested under their parents. Clicking the selected entry again
	 * clears the selection. selectTableEntry takes the table URI, "#" and the entry ID.
	 */
	@Test
	void entryPageShowsNestedEntriesWithoutDeletedOnesAndClearsOnSecondClick() throws Exception {
		goTo(2);
		final Tree tree = tree(2, 0);
		assertEquals(List.of("1 Power", "4 Housing"), texts(tree.getItems()));
		assertEquals(List.of("2 Supply voltage", "3 Battery backup"), texts(item(tree, "1 Power", "2").getParentItem().getItems()));
		click(item(tree, "4 Housing"), SWT.Selection);
		assertEquals("/Project/System:4", entryPage().getSelectedEntry().getUniqueID());
		click(item(tree, "4 Housing"), SWT.Selection);
		assertNull(entryPage().getSelectedEntry());
		entryPage().selectTableEntry(ConnectionManager.INSTANCE.getURI(table("/Project/System")) + "#3");
		pump();
		assertEquals("/Project/System:3", entryPage().getSelectedEntry().getUniqueID());
	}

	/**
	 * Under Project only the Links folder shows on this page. Choosing the folder selects both its
	 * link tables in place of the single Refines chosen before. The page control is hidden once
	 * another page is shown.
	 */
	@Test
	void linksPageShowsLinkTablesAndReplacesAFolderByItsLinkTables() throws Exception {
		goTo(3);
		final Tree tree = tree(3, 0);
		assertEquals(List.of("Links"), texts(item(tree, "Project", "Links").getParentItem().getItems()));
		assertEquals(List.of("Satisfies", "Refines"), texts(item(tree, "Project", "Links", "Refines").getParentItem().getItems()));
		assertFalse(linksPage().isPageComplete());
		linksPage().selectLinkTable(ConnectionManager.INSTANCE.getURI(table("/Project/Links/Refines")));
		pump();
		assertEquals(List.of(table("/Project/Links/Refines")), linksPage().getSelectedTables());
		click(item(tree, "Project", "Links"), SWT.Selection);
		assertEquals(Set.of(table("/Project/Links/Refines"), table("/Project/Links/Satisfies")),
				Set.copyOf(linksPage().getSelectedTables()));
		assertTrue(linksPage().isPageComplete());
		show(2);
		assertFalse(linksPage().getControl().isVisible());
	}

	/**
	 * getData gives the chosen entry, or the table once the entry is cleared. serialize writes the
	 * entry URI, ";" and the chosen link table path. After a fresh dialog, deserialize sets the
	 * connection, and the later pages are shown in turn before their choices are checked.
	 * Serializing again gives the same string, and a link choice made afterwards survives going
	 * back to the entry page.
	 */
	@Test
	void providerGivesTheChosenDataAndRestoresItsSerializedForm() throws Exception {
		goTo(3);
		assertEquals("/Project/System:4", ((ITableEntryAdapter) this.provider.getData(this.pages)).getUniqueID());
		click(item(tree(3, 0), "Project", "Links", "Satisfies"), SWT.Selection);
		final String serialized = this.provider.serialize(this.pages);
		assertEquals(ConnectionManager.INSTANCE.getURI((ITableEntryAdapter) this.provider.getData(this.pages))
				+ ";/Project/Links/Satisfies", serialized);
		close();
		open();
		this.provider.deserialize(this.pages, serialized);
		assertEquals("Sample", connPage().getSelectedSettingId());
		for (int page = 1; page <= 3; page++) {
			show(page);
		}
		assertSame(table("/Project/System"), tablePage().getSelectedTable());
		assertEquals("/Project/System:4", entryPage().getSelectedEntry().getUniqueID());
		assertEquals(List.of(table("/Project/Links/Satisfies")), linksPage().getSelectedTables());
		assertEquals(serialized, this.provider.serialize(this.pages));
		click(item(tree(3, 0), "Project", "Links", "Refines"), SWT.Selection);
		show(2);
		click(item(tree(2, 0), "4 Housing"), SWT.Selection);
		click(item(tree(2, 0), "4 Housing"), SWT.Selection);
		assertSame(table("/Project/System"), this.provider.getData(this.pages));
		show(3);
		assertEquals(List.of("Refines"), texts(tree(3, 0).getSelection()));
		assertEquals(List.of(table("/Project/Links/Refines")), linksPage().getSelectedTables());
	}

	@Test
	void aUriThatNoConnectorKnowsSelectsNothing() {
		this.provider.deserialize(this.pages, "jira?url=x#%2FProject;/Project/Links/Satisfies");
		assertNull(connPage().getSelectedSettingId());
		assertFalse(connPage().isPageComplete());
	}
}
