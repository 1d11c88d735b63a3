/*
 * Stand-in for the database framework's DatabaseJob: an Eclipse job that talks to a database.
 */
package com.zalnono.shared.database.scheduler;

import com.zalnono.shared.logging.Logger;

import org.eclipse.core.runtime.jobs.Job;

public abstract class DatabaseJob extends Job {

	public DatabaseJob(final String name) {
		super(name);
	}

	/** Schedules the job and waits until it is done. */
	public void scheduleAndJoin() {
		schedule();
		try {
			join();
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
			Logger.error(e);
		}
	}
}
