/*
 * Stand-in for the database framework's GuiDatabaseJob: runInGuiBefore and runInGuiAfter run on the UI
 * thread, runJob in the job between them.
 */
package com.zalnono.shared.database.ui.async;

import com.zalnono.shared.database.scheduler.DatabaseJob;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;

public abstract class GuiDatabaseJob extends DatabaseJob {

	public GuiDatabaseJob(final String name) {
		super(name);
	}

	protected abstract void runInGuiBefore();

	protected abstract void runJob(IProgressMonitor monitor);

	protected abstract void runInGuiAfter();

	@Override
	protected IStatus run(final IProgressMonitor monitor) {
		final Display display = Display.getDefault();
		display.syncExec(this::runInGuiBefore);
		runJob(monitor);
		display.asyncExec(this::runInGuiAfter);
		return Status.OK_STATUS;
	}
}
