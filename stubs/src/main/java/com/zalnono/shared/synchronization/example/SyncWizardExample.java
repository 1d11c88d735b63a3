/*
 * The start of the plug-in outside its host: this does the synchronization framework's part and no more.
 * It whitelists the "doors" connector, shows the pages of SyncDatabasePageProvider in a WizardDialog,
 * restoring the serialized string given as the first argument, and on Finish prints serialize(pages) and
 * the chosen table or entry, read through DatabaseSyncContentAdapter.
 */
package com.zalnono.shared.synchronization.example;

import com.zalnono.shared.database.ILinkTableAdapter;
import com.zalnono.shared.synchronization.database.DatabaseSyncContentAdapter;
import com.zalnono.shared.synchronization.database.ui.wizard.DbConnPage;
import com.zalnono.shared.synchronization.database.ui.wizard.DbLinksPage;
import com.zalnono.shared.synchronization.database.ui.wizard.SyncDatabasePageProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;

public final class SyncWizardExample {

	private static final String OBJECT = "Object";

	private SyncWizardExample() {
	}

	public static void main(final String[] args) {
		final Display display = new Display();
		DbConnPage.addToWhiteList("doors");
		final SyncDatabasePageProvider provider = new SyncDatabasePageProvider();
		final List<IWizardPage> pages = provider.createPages();
		final Wizard wizard = new Wizard() {

			@Override
			public void addPages() {
				pages.forEach(this::addPage);
			}

			@Override
			public boolean performFinish() {
				System.out.println("serialized: " + provider.serialize(pages));
				final List<String> linkTableIds = new ArrayList<>();
				final List<ILinkTableAdapter> linkTables = ((DbLinksPage) pages.get(3)).getSelectedTables();
				if (linkTables != null) {
					linkTables.forEach(linkTable -> linkTableIds.add(linkTable.getUniqueID()));
				}
				print(new DatabaseSyncContentAdapter(), provider.getData(pages), linkTableIds, "");
				return true;
			}
		};
		wizard.setWindowTitle("Synchronization");
		final WizardDialog dialog = new WizardDialog(null, wizard);
		dialog.create();
		if (args.length > 0) {
			provider.deserialize(pages, args[0]);
		}
		dialog.open();
		display.dispose();
		System.exit(0);
	}

	/** Prints the item, its values and linked entries, then its children. */
	private static void print(final DatabaseSyncContentAdapter adapter, final Object item,
			final List<String> linkTableIds, final String indent) {
		System.out.println(indent + adapter.getName(item));
		for (final String key : adapter.getMappingKeys(item, OBJECT)) {
			final Object pair = adapter.getAttribute(item, key);
			if (pair != null) {
				System.out.println(indent + "  " + adapter.getName(pair) + ": " + adapter.getValue(pair));
			}
		}
		final Object linked = adapter.getLinkedObjects(item, OBJECT, null, linkTableIds);
		if (linked != null) {
			System.out.println(indent + "  linked: " + adapter.getValue(linked));
		}
		for (final Object child : adapter.getChildItems(item)) {
			print(adapter, child, linkTableIds, indent + "    ");
		}
	}
}
