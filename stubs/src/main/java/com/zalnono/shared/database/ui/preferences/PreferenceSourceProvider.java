/*
 * Stand-in for the database framework's PreferenceSourceProvider: hands out the one PreferenceSource,
 * loaded from the file named by the system property "connection.settings", else the sample settings
 * file of stubs/.
 */
package com.zalnono.shared.database.ui.preferences;

import com.zalnono.shared.logging.Logger;

import java.io.IOException;

public enum PreferenceSourceProvider {
	INSTANCE;

	private PreferenceSource preferenceSource;

	public synchronized PreferenceSource getPreferenceSource() {
		if (this.preferenceSource == null) {
			this.preferenceSource = new PreferenceSource(
					System.getProperty("connection.settings", "stubs/connection-settings.properties"));
			try {
				this.preferenceSource.load();
			} catch (final IOException e) {
				Logger.error("Could not read the connection settings", e);
			}
		}
		return this.preferenceSource;
	}
}
