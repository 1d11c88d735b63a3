/*
 * A wizard page where the user picks a database table, either from a tree of the whole database or
 * from a favorites tree. setDatabase feeds the same database to both viewers, and createControl
 * must run first because every other method uses those viewers. A selection in the database tree
 * sets selectedTable through SelectTableListener, and that field alone decides whether the page is
 * complete. A favorite either is a database item and is applied at once, or is first resolved to
 * one by LoadFavoritesJob off the UI thread. A stored default URI is resolved by
 * loadDefaultSelection and then selected in the tree by a SelectTreeViewerItemJob.
 */
package com.zalnono.shared.synchronization.database.ui.wizard;

import com.zalnono.shared.database.IDatabaseAdapter;
import com.zalnono.shared.database.IDatabaseItemAdapter;
import com.zalnono.shared.database.IEditableAdapter;
import com.zalnono.shared.database.IFavoriteAdapter;
import com.zalnono.shared.database.ITableAdapter;
import com.zalnono.shared.database.exception.ConnectionException;
import com.zalnono.shared.database.manager.ConnectionManager;
import com.zalnono.shared.database.manager.ExtensionException;
import com.zalnono.shared.database.scheduler.DatabaseJob;
import com.zalnono.shared.database.ui.async.GuiDatabaseJob;
import com.zalnono.shared.database.ui.async.SelectTreeViewerItemJob;
import com.zalnono.shared.database.ui.filter.DatabaseViewerFilter;
import com.zalnono.shared.database.ui.provider.DatabaseLabelProvider;
import com.zalnono.shared.database.ui.provider.DatabaseLazyContentProvider;
import com.zalnono.shared.database.ui.provider.FavoritesFilter;
import com.zalnono.shared.database.ui.provider.FavoritesLazyContentProvider;
import com.zalnono.shared.logging.Logger;
import com.zalnono.shared.ui.utils.SelectionUtils;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

public class DbTablePage extends WizardPage {

	/**
	 * The page name and title are the same string, and no title image is given.
	 */
	protected DbTablePage() {
		super("Database Table", "Database Table", null);
		
		setDescription("Choose the table.");
	}

	private TreeViewer databaseTreeViewer;
	private TreeViewer favoritesTreeViewer;

	/**
	 * Set by setDatabase; the refresh button reloads this database.
	 */
	private IDatabaseAdapter selectedDatabase;
	/**
	 * The page's result: the table picked by the user, or null, in which case the page is
	 * incomplete.
	 */
	private ITableAdapter selectedTable;
	/**
	 * URI of a table to preselect; loadDefaultSelection reads it.
	 */
	private String defaultSelection;
	private Button refreshDatabase;
	
	@Override
	public void createControl(Composite parent) {
		// Three panes stacked top to bottom: database tree, favorites tree and refresh button.
		final SashForm sash = new SashForm(parent, SWT.VERTICAL);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Shared by both tree composites; zero margins let the trees fill their panes.
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 2;
		
		Composite dbTreeComposite = new Composite(sash, SWT.NONE);
		dbTreeComposite.setLayout(gridLayout);
		dbTreeComposite.setBounds(112, 70, 268, 69);
		
		Label label = new Label(dbTreeComposite, SWT.NONE);
		label.setText("Database Tree: ");
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		
		databaseTreeViewer = new TreeViewer(dbTreeComposite, SWT.BORDER);
		// Hash lookup lets the viewer find the tree item for an element without walking the tree,
		// which speeds up setSelection and refresh on large trees.
		databaseTreeViewer.setUseHashlookup(true);
		databaseTreeViewer.addFilter(DatabaseViewerFilter.INSTANCE);

		final DatabaseLazyContentProvider databaseLazyContentProvider = new DatabaseLazyContentProvider(databaseTreeViewer, false);

		databaseTreeViewer.setContentProvider(databaseLazyContentProvider);

		databaseTreeViewer.setLabelProvider(new DatabaseLabelProvider());

		// DefaultSelection fires on double-click or Enter and moves on only when a table is
		// already selected.
		databaseTreeViewer.getTree().addListener(SWT.DefaultSelection, new ChooseTableListener());

		databaseTreeViewer.addSelectionChangedListener(new SelectTableListener());

		databaseTreeViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite dbFavoritesComposite = new Composite(sash, SWT.NONE);
		dbFavoritesComposite.setLayout(gridLayout);

		label = new Label(dbFavoritesComposite, SWT.NONE);
		label.setText("Favorites: ");
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		
		// A single listener handles both Selection and DefaultSelection and tells them apart by
		// event type.
		final Listener favoritesTreeSelectionListener = new SelectFavoriteListener();

		favoritesTreeViewer = new TreeViewer(dbFavoritesComposite, SWT.BORDER);
		favoritesTreeViewer.setUseHashlookup(true);
		favoritesTreeViewer.setContentProvider(new FavoritesLazyContentProvider(favoritesTreeViewer));
		favoritesTreeViewer.addFilter(FavoritesFilter.ALL);
		favoritesTreeViewer.setLabelProvider(new DatabaseLabelProvider());
		favoritesTreeViewer.getTree().addListener(SWT.Selection, favoritesTreeSelectionListener);
		favoritesTreeViewer.getTree().addListener(SWT.DefaultSelection, favoritesTreeSelectionListener);
		favoritesTreeViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Composite refreshComposite = new Composite(sash, SWT.NONE);
		GridLayout gridLayout2 = new GridLayout(1, false);
		gridLayout2.marginHeight = 0;
		gridLayout2.marginWidth = 0;
		gridLayout2.verticalSpacing = 1;
		refreshComposite.setLayout(gridLayout2);
		refreshDatabase = new Button(refreshComposite, SWT.PUSH);
		refreshDatabase.setText("Refresh Database");
		refreshDatabase.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, true));
		refreshDatabase.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				try {
					// A connection failure is logged and the tree is left as it was, because
					// refresh only runs after the reload succeeds.
					selectedDatabase.forceReloadIfLoaded();
					databaseTreeViewer.refresh();
				} catch (ConnectionException e) {
					Logger.error("could not force-refresh contents of selected data base", e);
				}
			}
		});

		// The three weights split the height 4:2:1, so the database tree gets 4/7, the favorites
		// tree 2/7 and the button row 1/7.
		sash.setWeights(new int[] {4, 2, 1});
		
		// No table is selected yet, so the page starts incomplete and Next is disabled.
		onSelectionChanged();

		setControl(sash);
	}

	/**
	 * A null database sends the wizard back to the previous page; the identity checks skip
	 * setInput when a viewer already shows this database, so showing the page again does not
	 * rebuild its trees.
	 */
	public void setDatabase(IDatabaseAdapter database) {
		if (database == null) getContainer().showPage(getPreviousPage());

		selectedDatabase = database;

		if (databaseTreeViewer.getInput() != database) {
			databaseTreeViewer.setInput(database);
		}
		if (favoritesTreeViewer.getInput() != database) {
			favoritesTreeViewer.setInput(database);
		}
	}

	private void onSelectionChanged() {
		// Complete exactly when a table is selected.
		setPageComplete(getSelectedTable() != null);
	}
	
	public ITableAdapter getSelectedTable() {
		return selectedTable ;
	}

	/**
	 * Looks the URI up on a background DatabaseJob and opens the table for reading, then schedules
	 * a job that selects it in the database tree; a failed lookup is logged and the job still
	 * returns OK.
	 */
	public void selectTable(final String uri) {

		new DatabaseJob("Get Table") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				ITableAdapter table;
				try {
					table = ConnectionManager.INSTANCE.getTable(uri);
					table.openMode(IEditableAdapter.OpenMode.READ);
				} catch (ConnectionException | ExtensionException e) {
					Logger.error(e);
					return Status.OK_STATUS;
				}

				new SelectTreeViewerItemJob(databaseTreeViewer, table).schedule();
				
				return Status.OK_STATUS;
			}
			
		}.schedule();
	}
	
	/**
	 * Both trees stay disabled while a favorite is being resolved, so no second selection can
	 * start meanwhile.
	 */
	private void setLoading(boolean loading) {
		databaseTreeViewer.getTree().setEnabled(!loading);
		favoritesTreeViewer.getTree().setEnabled(!loading);
	}
	
	/**
	 * Mirrors the item into the database tree and records it if it is a table. Example: a
	 * double-clicked favorite that resolves to a table arrives with loadNextPage true and the
	 * wizard moves to the next page; a non-table item or null clears selectedTable and the page
	 * becomes incomplete.
	 */
	private void setSelection(IDatabaseItemAdapter databaseItem, boolean loadNextPage) {
		
		databaseTreeViewer.setSelection(SelectionUtils.getSelection(databaseItem));
		if (databaseItem instanceof ITableAdapter) {
			selectedTable = (ITableAdapter) databaseItem;
			// Completion must be recomputed before isPageComplete is read, or the check would see
			// the old table.
			onSelectionChanged();
			if (isPageComplete() && loadNextPage)
				getContainer().showPage(getNextPage());
		} else {
			selectedTable = null;
		}

		onSelectionChanged();
	}
	
	
	public void setDefaultSelection(String uri) {
		defaultSelection = uri;
	}
	
	/**
	 * Resolves the default URI on a DatabaseJob and blocks until it finishes, then schedules the
	 * selection job; a failed lookup is logged and the reference stays null.
	 */
	public void loadDefaultSelection() {
		if (defaultSelection == null) return;

		// The anonymous job can only capture final locals and runs on another thread, so its
		// result is passed back through this holder.
		final AtomicReference<ITableAdapter> table = new AtomicReference<ITableAdapter>();

		new DatabaseJob("Get Table") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					table.set(ConnectionManager.INSTANCE.getTable(defaultSelection));
				} catch (ExtensionException | ConnectionException e) {
					Logger.error(e);
				}
				
				return Status.OK_STATUS;
			}
		}.scheduleAndJoin();

		new SelectTreeViewerItemJob(databaseTreeViewer, table.get()).schedule();
	}


	
	
	
	private class SelectTableListener implements ISelectionChangedListener {

		@Override
		public void selectionChanged(SelectionChangedEvent event) {

			// Each change rewrites selectedTable from the viewer's current selection.
			selectedTable = SelectionUtils.getItem(databaseTreeViewer.getSelection(), ITableAdapter.class);

			onSelectionChanged();
		}

	}
	
	private class ChooseTableListener implements Listener {
		
		@Override
		public void handleEvent(Event event) {
			// Only a completed page moves on, so a double-click on a node that is not a table does
			// not move the wizard.
			if (isPageComplete())
				getContainer().showPage(getNextPage());
		}
	}
	
	private class SelectFavoriteListener implements Listener {
		
		@Override
		public void handleEvent(Event event) {
			// A single click only selects the item, while a double-click or Enter also moves to
			// the next page.
			boolean loadNextPage = (event.type == SWT.DefaultSelection);

			Object favorite = SelectionUtils.getItem(favoritesTreeViewer.getSelection(), Object.class);

			if (favorite instanceof IFavoriteAdapter) {
				// A favorite adapter has to be resolved to its database item, which is done off
				// the UI thread.
				new LoadFavoritesJob((IFavoriteAdapter) favorite, loadNextPage).schedule();
			} else if (favorite instanceof IDatabaseItemAdapter) {
				setSelection((IDatabaseItemAdapter)favorite, loadNextPage);
			}
		}
	}
	
	/**
	 * Its phases run in order: runInGuiBefore on the UI thread, runJob in the background, then
	 * runInGuiAfter on the UI thread.
	 */
	private class LoadFavoritesJob extends GuiDatabaseJob {
		final IFavoriteAdapter favorite;
		private final boolean loadNextPage;
		/**
		 * Written in runJob and read in runInGuiAfter; it stays null when getDatabaseItem fails.
		 */
		IDatabaseItemAdapter databaseItem;

		private LoadFavoritesJob(IFavoriteAdapter favorite, boolean loadNextPage) {
			super("Load Favorites");

			// The trees are disabled as soon as the job is built inside the listener, before it is
			// scheduled.
			setLoading(true);
			
			this.favorite = favorite;
			
			this.loadNextPage = loadNextPage;
		}

		@Override
		protected void runInGuiBefore() {
		}

		@Override
		protected void runJob(IProgressMonitor monitor) {
			try {
				databaseItem = favorite.getDatabaseItem();
			} catch (ConnectionException e) {
				Logger.error(e);
			}
		}

		@Override
		protected void runInGuiAfter() {

			DbTablePage.this.setSelection(databaseItem, loadNextPage);
			
			// The trees are enabled again only after the resolved item has been applied.
			setLoading(false);
		}
	}

}
