/*
 * Stand-in for the database framework's SelectTreeViewerItemJob: selects and reveals an item of a tree on
 * the UI thread; a null item selects nothing.
 */
package com.zalnono.shared.database.ui.async;

import com.zalnono.shared.database.scheduler.DatabaseJob;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;

public class SelectTreeViewerItemJob extends DatabaseJob {

	private final TreeViewer viewer;
	private final Object item;

	public SelectTreeViewerItemJob(final TreeViewer viewer, final Object item) {
		super("Select " + item);
		this.viewer = viewer;
		this.item = item;
	}

	@Override
	protected IStatus run(final IProgressMonitor monitor) {
		if (this.item != null) {
			Display.getDefault().asyncExec(() -> {
				if (!this.viewer.getControl().isDisposed()) {
					this.viewer.setSelection(new StructuredSelection(this.item), true);
				}
			});
		}
		return Status.OK_STATUS;
	}
}
