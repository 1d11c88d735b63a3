/*
 * Supplies the four database sync wizard pages (connection, table, entry and links) and converts
 * the wizard state to and from a string. Each later page overrides setVisible so that it reads its
 * input from an earlier page every time it is shown. serialize writes the selected entry's URI, or
 * the selected table's, followed by the IDs of the chosen link tables. deserialize splits that
 * string and gives each page its default selection before the pages are shown.
 */
package com.zalnono.shared.synchronization.database.ui.wizard;

import com.zalnono.shared.database.IDatabaseAdapter;
import com.zalnono.shared.database.ILinkTableAdapter;
import com.zalnono.shared.database.ITableAdapter;
import com.zalnono.shared.database.ITableEntryAdapter;
import com.zalnono.shared.database.manager.ConnectionManager;
import com.zalnono.shared.database.manager.ExtensionException;
import com.zalnono.shared.logging.Logger;
import com.zalnono.shared.synchronization.ui.wizard.ISyncPageProvider;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;

public class SyncDatabasePageProvider implements ISyncPageProvider {

	/**
	 * Separates the entry or table URI from each link table ID in the serialized string.
	 */
	private static final String SEMICOLON = ";";

	@Override
	public List<IWizardPage> createPages() {
		// The order of the list is the order of the wizard pages.
		List<IWizardPage> pages = new ArrayList<>(4);

		final DbConnPage dbConnPage = new DbConnPage();
		pages.add(dbConnPage);

		@SuppressWarnings("serial")
		final DbTablePage dbTablePage = new DbTablePage() {
			public void setVisible(boolean visible) {
				super.setVisible(visible);
				if (!visible) return;
				IDatabaseAdapter database = dbConnPage.getSelectedDatabase();
				setDatabase(database);
				loadDefaultSelection();
				//only load default selection the first time this page is visible
				setDefaultSelection(null);
			}
		};
		pages.add(dbTablePage);

		@SuppressWarnings("serial")
		final DbEntryPage dbEntryPage = new DbEntryPage() {
			public void setVisible(boolean visible) {
				super.setVisible(visible);
				if (!visible) return;

				ITableAdapter table = dbTablePage.getSelectedTable();
				setTable(table);
				loadDefaultSelection();
			}
		};
		pages.add(dbEntryPage);

		@SuppressWarnings("serial")
		final DbLinksPage dbLinksPage = new DbLinksPage() {
			public void setVisible(boolean visible) {
				// Hiding passes straight through; when showing, the input database is set before
				// super.setVisible so the page opens with it.
				if (!visible) {
					super.setVisible(visible);
					return;
				}
				
				ITableAdapter table = dbTablePage.getSelectedTable();
				setInputDb(table.getDatabase());
				
				super.setVisible(visible);
			}
			@Override
			public void createControl(Composite parent) {
				super.createControl(parent);

			}
		};
		pages.add(dbLinksPage);

		return pages;
	}

	@Override
	public Object getData(List<IWizardPage> pages) {
		DbEntryPage entryPage = getPage(pages, DbEntryPage.class);
		if (entryPage != null) {
			ITableEntryAdapter tableEntry = entryPage.getSelectedEntry();
			if (tableEntry != null)
				return tableEntry;
		}

		DbTablePage tablePage = getPage(pages, DbTablePage.class);
		if (tablePage != null) {
			return tablePage.getSelectedTable();
		}

		return null;
	}

	@Override
	public String serialize(List<IWizardPage> pages) {
		DbLinksPage page = null;
		List<ILinkTableAdapter> selectedLinksTables = new LinkedList<>();
		StringBuilder sb = new StringBuilder();

		for (IWizardPage iWizardPage : pages) {
			// No break, so if several links pages are present the last one is used.
			if (iWizardPage instanceof DbLinksPage)
				page = (DbLinksPage) iWizardPage;
		}

		if (page != null) {
			selectedLinksTables = page.getSelectedTables();
		}

		Object input = getData(pages);

		try {
			if (input instanceof ITableEntryAdapter) {
				sb.append(ConnectionManager.INSTANCE
						.getURI((ITableEntryAdapter) input));
			} else if (input instanceof ITableAdapter) {
				sb.append(ConnectionManager.INSTANCE
						.getURI((ITableAdapter) input));
			}

			if (selectedLinksTables != null && !selectedLinksTables.isEmpty()) {
				for (ILinkTableAdapter linksTable : selectedLinksTables) {
					sb.append(SEMICOLON);
					sb.append(linksTable.getUniqueID());
				}
			}

			return sb.toString();
		} catch (ExtensionException e) {
			Logger.error(e);
			return "";
		}
	}

	@Override
	public void deserialize(List<IWizardPage> pages, String uri) {
		// With limit 0 trailing empty parts are dropped, so "U;A;B" gives the URI U and links [A,
		// B], and "U;" gives just U.
		final String[] split = uri.split(SEMICOLON, 0);
		final String uriWithoutLinks = split[0];

		List<String> linksModules = new LinkedList<>();
		for (int i = 1; i < split.length; i++) {
			linksModules.add(split[i]);
		}

		final DbLinksPage linksPage = getPage(pages, DbLinksPage.class);
		if (linksPage != null) {
			// Link defaults are set before the URI is parsed, so they stay even if parsing fails
			// below.
			linksPage.setDefaultSelection(linksModules);
		}

		Map<String, String> params;
		try {
			params = ConnectionManager.INSTANCE
					.getParams(uriWithoutLinks);
		} catch (ExtensionException e) {
			Logger.warn(e.getMessage());
			return;
		}

		final DbConnPage connPage = getPage(pages, DbConnPage.class);
		if (connPage != null) {
			connPage.setSelection(params);
		}

		final DbTablePage tablePage = getPage(pages, DbTablePage.class);
		if (tablePage != null) {
			// The table and entry pages both get the same URI without the link IDs.
			tablePage.setDefaultSelection(uriWithoutLinks);
		}

		final DbEntryPage entryPage = getPage(pages, DbEntryPage.class);
		if (entryPage != null) {
			entryPage.setDefaultSelection(uriWithoutLinks);
		}
	}

	/**
	 * Returns the first page that is assignable to the type, so the anonymous subclasses made in
	 * createPages are matched by their base class.
	 */
	private <T> T getPage(List<IWizardPage> pages, Class<T> pageType) {
		for (IWizardPage iWizardPage : pages) {
			if (pageType.isAssignableFrom(iWizardPage.getClass())) {
				return pageType.cast(iWizardPage);
			}
		}
		return null;
	}

}
