/*
 * Stand-in for the database framework's PreferenceSource: the stored connection settings, a JFace
 * PreferenceStore over a properties file. The key "connection_settings" holds the settings separated by
 * ";", each "<setting id>|<param>=<value>|...", e.g. "Sample|connector=doors|file=stubs/doors-sample.txt".
 * Setting that key tells the property change listeners.
 */
package com.zalnono.shared.database.ui.preferences;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.eclipse.jface.preference.PreferenceStore;

public class PreferenceSource extends PreferenceStore {

	public static final String CONNECTION_SETTINGS = "connection_settings";

	PreferenceSource(final String fileName) {
		super(fileName);
	}

	public String getPreferencePageId() {
		return "com.zalnono.shared.database.ui.preferences.ConnectionSettings";
	}

	public Settings loadSettings() {
		final Settings settings = new Settings();
		for (final String setting : getString(CONNECTION_SETTINGS).split(";")) {
			final String[] fields = setting.split("\\|");
			final Map<String, String> params = new HashMap<>();
			for (int i = 1; i < fields.length; i++) {
				final String[] pair = fields[i].split("=", 2);
				params.put(pair[0].trim(), pair.length > 1 ? pair[1].trim() : "");
			}
			if (!fields[0].isBlank()) {
				settings.put(fields[0].trim(), params);
			}
		}
		return settings;
	}

	/** The params of each stored setting by its id, in stored order. */
	public static class Settings extends LinkedHashMap<String, Map<String, String>> {

		private static final long serialVersionUID = 1L;

		/** The id of the setting with exactly these params, or null. */
		public String getMatchingId(final Map<String, String> params) {
			for (final Map.Entry<String, Map<String, String>> setting : entrySet()) {
				if (Objects.equals(setting.getValue(), params)) {
					return setting.getKey();
				}
			}
			return null;
		}
	}
}
