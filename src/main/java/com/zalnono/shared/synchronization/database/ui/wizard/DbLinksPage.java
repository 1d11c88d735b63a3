/*
 * Lets the user choose one or more link tables from a lazily loaded database tree, replacing each
 * selected container with the tables directly inside it. Input is accepted only from a database
 * whose name equals a fixed literal; without one, the page counts as complete and is skipped when
 * shown. Default table ids are stored first and reapplied each time the content provider loads
 * more children, until the user makes a selection. That user selection then takes precedence in
 * getSelectedTables. URI and default selections go through SelectTreeViewerItemJob as well as
 * direct viewer selection.
 */
package com.zalnono.shared.synchronization.database.ui.wizard;

import com.zalnono.shared.database.IContainerAdapter;
import com.zalnono.shared.database.IDatabaseAdapter;
import com.zalnono.shared.database.IDatabaseItemAdapter;
import com.zalnono.shared.database.ILinkTableAdapter;
import com.zalnono.shared.database.ITableAdapter;
import com.zalnono.shared.database.exception.ConnectionException;
import com.zalnono.shared.database.manager.ConnectionManager;
import com.zalnono.shared.database.manager.ExtensionException;
import com.zalnono.shared.database.scheduler.DatabaseJob;
import com.zalnono.shared.database.ui.async.SelectTreeViewerItemJob;
import com.zalnono.shared.database.ui.filter.LinkTableViewerFilter;
import com.zalnono.shared.database.ui.interfaces.ILazyContentProviderListener;
import com.zalnono.shared.database.ui.provider.DatabaseLabelProvider;
import com.zalnono.shared.database.ui.provider.DatabaseLazyContentProvider;
import com.zalnono.shared.logging.Logger;
import com.zalnono.shared.ui.utils.SelectionUtils;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

public class DbLinksPage extends WizardPage {

	private TreeViewer treeViewer;
	/**
	 * Created in the constructor so it exists before createControl registers it on the tree.
	 */
	private final Listener treeSelectionChangedListener;
	/**
	 * Stays null until the user changes the selection; while it is null, lazy loads reapply the
	 * defaults and getSelectedTables reads the viewer instead.
	 */
	private ISelection selectedLinkTablesSelection;
	/**
	 * Default link table ids, resolved against the input database in loadDefaultSelection.
	 */
	private List<String> selectedLinkTablesIDs;
	/**
	 * Stays null unless setInputDb accepts an adapter; while null, the page is complete and
	 * skipped.
	 */
	private IDatabaseAdapter selectedDatabase;

	/**
	 * Direction of the next skip: true moves forward, false moves back.
	 */
	private boolean firstGoThrough = true;

	protected DbLinksPage () {
		super ("Link modules", "Requirement Links", null);

		this.setDescription ("Choose Links Modules");
		this.treeSelectionChangedListener = new TreeSelectionChangedListener ();
	}

	@Override
	public void createControl (final Composite parent) {

		final Composite rootComp = new Composite (parent, SWT.NONE);
		rootComp.setLayoutData (new GridData (SWT.FILL, SWT.FILL, true, true));
		rootComp.setLayout (new GridLayout (4, false));

		final Label label = new Label (rootComp, SWT.NONE);
		label.setText ("Select Source Link Table(s):");
		label.setLayoutData (new GridData (SWT.BEGINNING, GridData.CENTER, true, false, 4, 1));

		this.treeViewer = new TreeViewer (rootComp, SWT.BORDER | SWT.MULTI);
		// Hash lookup speeds up the element-to-item mapping used by the repeated setSelection
		// calls.
		this.treeViewer.setUseHashlookup (true);
		this.treeViewer.addFilter (LinkTableViewerFilter.INSTANCE);
		// Spans all four grid columns below the label.
		this.treeViewer.getTree ().setLayoutData (new GridData (SWT.FILL, SWT.FILL, true, true, 4, 3));

		final DatabaseLazyContentProvider databaseLazyContentProvider = new DatabaseLazyContentProvider (this.treeViewer, false);
		this.treeViewer.setContentProvider (databaseLazyContentProvider);

		final DatabaseLabelProvider databaseLabelProvider = new DatabaseLabelProvider ();
		this.treeViewer.setLabelProvider (databaseLabelProvider);

		this.treeViewer.getTree ().addListener (SWT.Selection, this.treeSelectionChangedListener);

		// Fires each time lazy children arrive under any parent. Until the user chooses, the defaults
		// are reapplied as more items become loadable, and completion is recomputed.
		databaseLazyContentProvider.addListener (new ILazyContentProviderListener<IDatabaseItemAdapter> () {

			@Override
			public void contentLoaded (final Object parent, final List<? extends IDatabaseItemAdapter> children) {
				// This guard stops the defaults from overriding a choice the user has already
				// made.
				if (DbLinksPage.this.selectedLinkTablesSelection == null) {
					DbLinksPage.this.loadDefaultSelection ();
				}
				DbLinksPage.this.onSelectionChanged ();
			}
		});

		// Initial completion, which is true while no database has been accepted.
		this.onSelectionChanged ();
		this.setControl (rootComp);

	}

	@Override
	public void setVisible (boolean visible) {
		super.setVisible (visible);

		if (!visible) {
			return;
		}

		// without a link-capable database this page is skipped in whichever direction the user is moving
		if (this.selectedDatabase == null && this.firstGoThrough) {
			// A first arrival without a database jumps forward and flips the flag, so the next
			// arrival jumps back and flips it again. Example: Next from the previous page lands
			// here and shows the next page (flag false); Back from that page lands here and shows
			// the previous page (flag true).
			this.firstGoThrough = false;
			getContainer ().showPage (this.getNextPage ());
		} else if (this.selectedDatabase == null && !this.firstGoThrough) {
			this.firstGoThrough = true;
			getContainer ().showPage (this.getPreviousPage ());
		}
	}

	public void setInputDb (IDatabaseAdapter selectedDatabase) {
		// Any other adapter is ignored, keeping the earlier input and database, so the page stays
		// skipped if none was accepted before.
		if (selectedDatabase.getName ().equals ("Doors")) {
			this.selectedDatabase = selectedDatabase;
			this.treeViewer.setInput (selectedDatabase);
		}
	}

	public void selectLinkTable (final String uri) {
		// Runs asynchronously; if the lookup fails, the job ends with CANCEL_STATUS and nothing is
		// selected.
		new DatabaseJob ("Get Table") {
			@Override
			protected IStatus run (final IProgressMonitor monitor) {
				final ITableAdapter table;

				try {
					table = ConnectionManager.INSTANCE.getTable (uri);
				} catch (final ConnectionException | ExtensionException e) {
					Logger.error ("Could not get the list of link tables due to connection issue", e);
					return Status.CANCEL_STATUS;
				}

				new SelectTreeViewerItemJob (DbLinksPage.this.treeViewer, table).schedule ();
				return Status.OK_STATUS;
			}
		}.schedule ();
	}

	private void onSelectionChanged () {
		// Complete when the page does not apply because there is no database, or when at least one
		// item is selected.
		this.setPageComplete (this.selectedDatabase == null || !this.treeViewer.getSelection ().isEmpty ());
	}

	private class TreeSelectionChangedListener implements Listener {

		@Override
		public void handleEvent (final Event event) {
			DbLinksPage.this.selectedLinkTablesSelection = DbLinksPage.this.treeViewer.getSelection ();
			// A set, so a table selected both directly and through its container is counted once.
			final Set<Object> selectedItems = new HashSet<Object> ();

			// selected containers are replaced by the tables they contain
			for (final Object object : SelectionUtils.getItems (DbLinksPage.this.selectedLinkTablesSelection)) {
				// Only direct children that are tables are taken, not deeper descendants, and a
				// container whose children cannot be read adds nothing. Example: a selected folder
				// holding tables T1 and T2 plus a subfolder yields {T1, T2}.
				if (object instanceof IContainerAdapter) {

					try {
						for (final IDatabaseItemAdapter child : ((IContainerAdapter) object).getChildren ()) {
							if (child instanceof ITableAdapter) {
								selectedItems.add (child);
							}
						}
					} catch (final ConnectionException e) {
						Logger.error ("Could not connect to a database table", e);
					}
				} else {
					selectedItems.add (object);
				}
			}

			DbLinksPage.this.selectedLinkTablesSelection = SelectionUtils.getSelection (selectedItems);
			// Writing the expanded set back makes the tree show the tables instead of the
			// container; SWT fires no Selection event for this, so the listener is not re-entered.
			DbLinksPage.this.treeViewer.setSelection (DbLinksPage.this.selectedLinkTablesSelection);
			DbLinksPage.this.onSelectionChanged ();
		}
	}

	public void setSelection (final ISelection selection) {
		this.treeViewer.setSelection (selection);
	}

	/**
	 * Replaces any earlier defaults; the ids are copied into this page's own list.
	 */
	public void setDefaultSelection (final List<String> linksModules) {
		if (this.selectedLinkTablesIDs == null) {
			this.selectedLinkTablesIDs = new LinkedList<String> ();
		} else {
			this.selectedLinkTablesIDs.clear ();
		}

		this.selectedLinkTablesIDs.addAll (linksModules);
	}

	public void loadDefaultSelection () {
		// With no stored ids or an empty list, the selection is left as it is.
		if ((this.selectedLinkTablesIDs == null) || (this.selectedLinkTablesIDs.size () <= 0)) {
			return;
		}
		final List<IDatabaseItemAdapter> list = new LinkedList<IDatabaseItemAdapter> ();
		IDatabaseItemAdapter linkTable;
		for (final String id : this.selectedLinkTablesIDs) {
			try {
				// Requires the viewer input to be a database adapter set through setInputDb; an id
				// that cannot be resolved is logged and skipped.
				linkTable = ((IDatabaseAdapter) this.treeViewer.getInput ()).getDatabaseItemByUniqueIdentifier (id);
				list.add (linkTable);
				// Besides one job per item, the immediate setSelection below covers items already
				// present in the tree.
				new SelectTreeViewerItemJob (this.treeViewer, linkTable).schedule ();
			} catch (final ConnectionException e1) {
				Logger.error ("Could not connect to database to get selected table id", e1);
			}
		}
		this.treeViewer.setSelection (new StructuredSelection (list));
	}

	public List<ILinkTableAdapter> getSelectedTables () {
		// The user's expanded selection wins; filtering it to link tables may leave it empty.
		if (this.selectedLinkTablesSelection != null) {
			return SelectionUtils.getItems (this.selectedLinkTablesSelection, ILinkTableAdapter.class);
		}

		final ISelection selection = this.treeViewer.getSelection ();
		final List<ILinkTableAdapter> items = SelectionUtils.getItems (selection, ILinkTableAdapter.class);
		// Only this fallback returns null for no selection instead of an empty list.
		if ((items != null) && (items.size () > 0)) {
			return items;
		}
		return null;
	}
}
