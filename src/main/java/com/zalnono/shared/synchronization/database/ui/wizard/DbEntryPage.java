/*
 * Lets the user pick a root table entry from a lazily loaded tree whose input is a table passed to
 * setTable. Deleted items are filtered out, and elements are matched through a database-aware
 * comparer. Entries named by URI are resolved on a database job and then selected by a
 * SelectTreeViewerItemJob. loadDefaultSelection blocks until that lookup finishes, while
 * selectTableEntry runs it fully in the background. The page marks itself complete, so choosing no
 * entry is allowed, and clicking the current entry again clears it.
 */
package com.zalnono.shared.synchronization.database.ui.wizard;

import com.zalnono.shared.database.IEditableAdapter;
import com.zalnono.shared.database.ITableAdapter;
import com.zalnono.shared.database.ITableEntryAdapter;
import com.zalnono.shared.database.exception.ConnectionException;
import com.zalnono.shared.database.manager.ConnectionManager;
import com.zalnono.shared.database.manager.ExtensionException;
import com.zalnono.shared.database.scheduler.DatabaseJob;
import com.zalnono.shared.database.ui.async.SelectTreeViewerItemJob;
import com.zalnono.shared.database.ui.filter.IgnoreDeletedItemsFilter;
import com.zalnono.shared.database.ui.provider.DatabaseElementComparer;
import com.zalnono.shared.database.ui.provider.DatabaseLazyLabelProvider;
import com.zalnono.shared.database.ui.provider.TablesContentProvider;
import com.zalnono.shared.logging.Logger;
import com.zalnono.shared.ui.utils.SelectionUtils;
import com.zalnono.shared.ui.widgets.LazyTreeViewer;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class DbEntryPage extends WizardPage {

	private TreeViewer treeViewer;
	private String defaultSelection;

	/**
	 * Last entry seen by the selection listener, kept only to detect a repeated click on the same
	 * entry.
	 */
	private ITableEntryAdapter selectedEntry;

	protected DbEntryPage () {
		super ("Tabel Entry", "Table Entry", null);
		this.setDescription ("Choose the root table entry.");
	}

	@Override
	public void createControl (final Composite parent) {

		final Composite rootComp = new Composite (parent, SWT.NONE);
		rootComp.setLayoutData (new GridData (SWT.FILL, SWT.FILL, true, true));
		rootComp.setLayout (new GridLayout (1, false));

		this.treeViewer = new LazyTreeViewer (rootComp, SWT.BORDER);
		this.treeViewer.getTree ().setLayoutData (new GridData (SWT.FILL, SWT.FILL, true, true));

		this.treeViewer.addFilter (IgnoreDeletedItemsFilter.INSTANCE);

		final TablesContentProvider tablesContentProvider = new TablesContentProvider ();
		this.treeViewer.setContentProvider (tablesContentProvider);

		final DatabaseLazyLabelProvider databaseLazyLabelProvider = new DatabaseLazyLabelProvider ();
		this.treeViewer.setLabelProvider (databaseLazyLabelProvider);

		// The comparer replaces default equality whenever the viewer matches elements, for example
		// in setSelection.
		this.treeViewer.setComparer (new DatabaseElementComparer ());

		this.treeViewer.getTree ().addListener (SWT.DefaultSelection, new ChooseEntryListener ());
		this.treeViewer.getTree ().addListener (SWT.Selection, new TreeSelectionListener ());

		// Complete from the start because leaving the entry unselected is a valid outcome.
		this.setPageComplete (true);
		this.setControl (rootComp);
	}

	/**
	 * Only stores the URI; nothing is selected until loadDefaultSelection runs.
	 */
	public void setDefaultSelection (final String uri) {
		this.defaultSelection = uri;
	}

	public void loadDefaultSelection () {
		if (this.defaultSelection == null) {
			return;
		}

		// Carries the job's result back to the calling thread; it stays null if the lookup throws.
		final AtomicReference<ITableEntryAdapter> tableEntry = new AtomicReference<> ();

		// scheduleAndJoin blocks until this job has run, so the reference is read only after the
		// lookup finished.
		new DatabaseJob ("Get Table") {
			@Override
			protected IStatus run (final IProgressMonitor monitor) {
				try {
					tableEntry.set (ConnectionManager.INSTANCE.getTableEntry (DbEntryPage.this.defaultSelection));
				} catch (final ExtensionException | ConnectionException e) {
					Logger.error (e);
				}
				return Status.OK_STATUS;
			}
		}.scheduleAndJoin ();

		// Selection happens on a separate job, which receives null when the lookup failed.
		new SelectTreeViewerItemJob (this.treeViewer, tableEntry.get ()).schedule ();
	}

	public ITableEntryAdapter getSelectedEntry () {
		// Null unless the current selection holds a table entry.
		return SelectionUtils.getItem (this.treeViewer.getSelection (), ITableEntryAdapter.class);
	}

	/**
	 * Returns at once; lookup and selection both happen later on jobs, and a failed lookup is only
	 * logged while the job still reports OK.
	 */
	public void selectTableEntry (final String uri) {
		new DatabaseJob ("Get Table Entry") {
			@Override
			protected IStatus run (final IProgressMonitor monitor) {
				final ITableEntryAdapter tableEntry;

				try {
					tableEntry = ConnectionManager.INSTANCE.getTableEntry (uri);
				} catch (final ConnectionException | ExtensionException e) {
					Logger.error (e);
					return Status.OK_STATUS;
				}

				new SelectTreeViewerItemJob (DbEntryPage.this.treeViewer, tableEntry).schedule ();
				return Status.OK_STATUS;
			}
		}.schedule ();
	}

	public void setTable (ITableAdapter table) {
		// Identity check, so passing the same table again neither reopens it nor resets the tree.
		if (this.treeViewer.getInput () != table) {
			try {
				// The table is opened read-only before it becomes the input; if opening fails,
				// null becomes the input and the tree is emptied.
				table.openMode (IEditableAdapter.OpenMode.READ);
			} catch (ConnectionException e) {
				table = null;
				Logger.error (e);
			}
			this.treeViewer.setInput (table);
		}
	}

	private class ChooseEntryListener implements Listener {

		@Override
		public void handleEvent (final Event event) {
			// This page sets itself complete and never clears it, so Enter or double-click
			// normally advances.
			if (DbEntryPage.this.isPageComplete ()) {
				DbEntryPage.this.getContainer ().showPage (DbEntryPage.this.getNextPage ());
			}
		}
	}

	private class TreeSelectionListener implements Listener {

		@Override
		public void handleEvent (final Event event) {
			ITableEntryAdapter oldSelection = DbEntryPage.this.selectedEntry;
			// A selection that holds no table entry maps to null, exactly as an empty selection
			// does.
			DbEntryPage.this.selectedEntry = SelectionUtils.getItem (DbEntryPage.this.treeViewer.getSelection (), ITableEntryAdapter.class);

			// With nothing selected, both sides become null, so the check below also fires and
			// just deselects everything. Example: clicking entry A stores A, and clicking A again
			// compares A with A and clears both the tree and the field.
			if (DbEntryPage.this.selectedEntry == null) {
				oldSelection = null;
			}

			// selecting the already selected entry again clears the selection
			if (oldSelection == DbEntryPage.this.selectedEntry) {
				DbEntryPage.this.treeViewer.getTree ().deselectAll ();
				DbEntryPage.this.selectedEntry = null;
			}
		}
	}
}
