/*
 * Lets the user pick a database connection in a wizard from a tree whose root input is the shared
 * preference source, with connector factories and saved setting ids as nodes. Connector nodes
 * appear only if their id was added to the class-wide list. Selecting any node marks the page
 * complete, and Enter or double-click moves on. getSelectedDatabase turns the chosen node into a
 * parameter map and asks the connection manager for an adapter. The preference listener is created
 * with the page, registered in createControl and removed in dispose, so the tree refreshes
 * whenever connection settings change, including edits made through the link under the tree.
 */
package com.zalnono.shared.synchronization.database.ui.wizard;

import com.zalnono.shared.database.IDatabaseAdapter;
import com.zalnono.shared.database.manager.ConnectionManager;
import com.zalnono.shared.database.manager.ConnectorFactory;
import com.zalnono.shared.database.manager.ExtensionException;
import com.zalnono.shared.database.ui.preferences.PreferenceSource;
import com.zalnono.shared.database.ui.preferences.PreferenceSourceProvider;
import com.zalnono.shared.database.ui.provider.ConnectorLabelProvider;
import com.zalnono.shared.database.ui.provider.ConnectorTreeContentProvider;
import com.zalnono.shared.logging.Logger;
import com.zalnono.shared.ui.utils.SelectionUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class DbConnPage extends WizardPage {

	/**
	 * Static, so every page instance shares it; while it is empty, every connector node is hidden
	 * by the filter.
	 */
	private static List<String> whiteList = new LinkedList<String>();

	private TreeViewer treeViewer;
	private ConnectorTreeContentProvider connectorContentProvider;
	private final PreferenceSource prefSource;
	private final PropertyChangeListener propChangeListener;

	/**
	 * Duplicates are kept, which the filter tolerates because it only checks contains.
	 */
	public static void addToWhiteList (String jiraOrDoors) {
		whiteList.add (jiraOrDoors);
	}

	protected DbConnPage () {
		super ("Database Connection", "Database", null);
		this.setDescription ("Choose the database connection.");

		this.prefSource = PreferenceSourceProvider.INSTANCE.getPreferenceSource ();
		this.propChangeListener = new PropertyChangeListener ();
	}

	@Override
	public void createControl (final Composite parent) {

		final Composite rootComp = new Composite (parent, SWT.NONE);
		rootComp.setLayoutData (new GridData (SWT.FILL, SWT.FILL, true, true));
		rootComp.setLayout (new GridLayout (1, false));

		this.connectorContentProvider = new ConnectorTreeContentProvider ();
		this.treeViewer = new TreeViewer (rootComp, SWT.BORDER);
		this.treeViewer.getTree ().setLayoutData (new GridData (SWT.FILL, SWT.FILL, true, true));
		this.treeViewer.setContentProvider (this.connectorContentProvider);
		this.treeViewer.setLabelProvider (new ConnectorLabelProvider (this.connectorContentProvider));
		this.treeViewer.addFilter (new ConnectorViewerFilter ());

		this.treeViewer.getTree ().addListener (SWT.DefaultSelection, new ChooseConnectionListener ());
		this.treeViewer.getTree ().addListener (SWT.Selection, new SelectConnectionListener ());
		// setInput must come before expandAll, since the tree has no items to expand until the
		// input is set.
		this.treeViewer.setInput (this.prefSource);
		this.treeViewer.expandAll ();

		final Link openPrefLink = new Link (rootComp, SWT.NONE);
		openPrefLink.setText ("<a>Edit Connection Settings</a>");
		openPrefLink.addListener (SWT.Selection, new PrefLinkListener ());
		openPrefLink.setLayoutData (new GridData (SWT.BEGINNING, GridData.CENTER, false, false));

		// Paired with the removal in dispose so the source stops notifying the viewer once the
		// page is gone.
		this.prefSource.addPropertyChangeListener (this.propChangeListener);

		// Starts incomplete because nothing is selected yet; the selection listener and
		// selectSetting update it.
		this.setPageComplete (false);
		this.setControl (rootComp);
	}

	@Override
	public void dispose () {
		this.prefSource.removePropertyChangeListener (this.propChangeListener);
		super.dispose ();
	}

	private ConnectorFactory getSelectedConnector () {
		return SelectionUtils.getItem (this.treeViewer.getSelection (), ConnectorFactory.class);
	}

	private Map<String, String> getSelectedParams () {
		// Used only when the selection is not a connector node; the params come from the content
		// provider for the selected setting id.
		return this.connectorContentProvider.getParams (this.getSelectedSettingId ());
	}

	public String getSelectedSettingId () {
		return SelectionUtils.getItem (this.treeViewer.getSelection (), String.class);
	}

	/**
	 * SWT sends no Selection event for a programmatic setSelection, so completion is recomputed
	 * here explicitly; a null id leaves both selection and completion untouched.
	 */
	public void selectSetting (final String connSettingId) {
		if (connSettingId == null) {
			return;
		}

		this.treeViewer.setSelection (SelectionUtils.getSelection (connSettingId));
		this.onSelectionChanged ();
	}

	public void setSelection (final Map<String, String> params) {
		// Settings are reloaded on each call and searched for an id whose params match; a null id
		// from that lookup makes selectSetting do nothing.
		this.selectSetting (this.prefSource.loadSettings ().getMatchingId (params));
	}

	/**
	 * A connector node supplies params from its id builder, and any other node falls back to the
	 * stored params of the selected setting; with no params the result is null.
	 */
	public IDatabaseAdapter getSelectedDatabase () {
		final ConnectorFactory connector = this.getSelectedConnector ();

		final Map<String, String> params;
		if (connector == null) {
			params = this.getSelectedParams ();
		} else {
			params = connector.getIdBuilder ().getParams ();
		}

		if (params != null) {
			return this.getDatabase (params);
		}
		return null;
	}

	/**
	 * Extension failures are logged and turned into null, the same result callers get with no
	 * usable selection.
	 */
	private IDatabaseAdapter getDatabase (final Map<String, String> params) {
		try {
			return ConnectionManager.INSTANCE.getDatabase (params);
		} catch (final ExtensionException e) {
			Logger.error (e);
		}
		return null;
	}

	private void onSelectionChanged () {
		// Complete as soon as any tree item is selected, whether it is a connector or a setting.
		this.setPageComplete (this.treeViewer.getTree ().getSelectionCount () > 0);
	}

	private class SelectConnectionListener implements Listener {

		@Override
		public void handleEvent (final Event event) {
			DbConnPage.this.onSelectionChanged ();
		}

	}

	private class ChooseConnectionListener implements Listener {

		@Override
		public void handleEvent (final Event event) {
			// Enter or double-click only advances once a selection has made the page complete.
			if (DbConnPage.this.isPageComplete ()) {
				DbConnPage.this.getContainer ().showPage (DbConnPage.this.getNextPage ());
			}
		}
	}

	private class PropertyChangeListener implements IPropertyChangeListener {

		@Override
		public void propertyChange (final PropertyChangeEvent event) {
			// Other preference properties are ignored; refresh(true) also updates the labels of
			// items already shown.
			if ("connection_settings".equals (event.getProperty ())) {
				DbConnPage.this.treeViewer.refresh (true);
			}
		}

	}

	private class ConnectorViewerFilter extends ViewerFilter {

		@Override
		public boolean select (final Viewer viewer, final Object parentElement, final Object element) {
			// Only connector nodes are filtered; settings and any other elements always pass.
			if (element instanceof ConnectorFactory) {
				return whiteList.contains (((ConnectorFactory) element).getId ());
			}

			return true;
		}
	}

	private class PrefLinkListener implements Listener {

		@Override
		public void handleEvent (final Event event) {
			final String id = DbConnPage.this.prefSource.getPreferencePageId ();
			// The dialog is limited to this single page id, so only the connection settings page
			// is offered.
			final PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn (DbConnPage.this.getShell (), id, new String[] { id }, null);
			dialog.open ();
		}
	}
}
