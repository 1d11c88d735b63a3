/*
 * Stand-in for the database framework's ConnectorFactory: one kind of connection. Only the Doors
 * stand-in is served here; its default connection reads the file named by the system property
 * "doors.file", else the sample file of stubs/.
 */
package com.zalnono.shared.database.manager;

import com.zalnono.shared.database.IDatabaseAdapter;
import com.zalnono.shared.database.doors.DoorsDatabase;

import java.util.Map;

public class ConnectorFactory {

	public static final String CONNECTOR = "connector";

	private final String id;

	ConnectorFactory(final String id) {
		this.id = id;
	}

	public String getId() {
		return this.id;
	}

	public IdBuilder getIdBuilder() {
		return new IdBuilder();
	}

	IDatabaseAdapter createDatabase(final Map<String, String> params) {
		return new DoorsDatabase(params.get("file"));
	}

	/** Builds the params of the connector's default connection. */
	public class IdBuilder {

		public Map<String, String> getParams() {
			return Map.of(CONNECTOR, ConnectorFactory.this.id, "file",
					System.getProperty("doors.file", "stubs/doors-sample.txt"));
		}
	}
}
