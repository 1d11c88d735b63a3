/*
 * Stand-in for the database framework's ConnectionManager: turns connection params and URIs into
 * databases, tables and entries. The same params give the same database object. A URI is
 * "<connector>?<param>=<value>&...", then "#<table unique id>" and, for an entry, "#<entry id>", each
 * part URL-encoded, so it holds no ";".
 */
package com.zalnono.shared.database.manager;

import com.zalnono.shared.database.IDatabaseAdapter;
import com.zalnono.shared.database.IDatabaseItemAdapter;
import com.zalnono.shared.database.ITableAdapter;
import com.zalnono.shared.database.ITableEntryAdapter;
import com.zalnono.shared.database.exception.ConnectionException;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public enum ConnectionManager {
	INSTANCE;

	private final List<ConnectorFactory> connectors = List.of(new ConnectorFactory("doors"));
	private final Map<Map<String, String>, IDatabaseAdapter> databases = new HashMap<>();

	public List<ConnectorFactory> getConnectors() {
		return this.connectors;
	}

	private ConnectorFactory getConnector(final String id) throws ExtensionException {
		for (final ConnectorFactory connector : this.connectors) {
			if (connector.getId().equals(id)) {
				return connector;
			}
		}
		throw new ExtensionException("No connector " + id);
	}

	public synchronized IDatabaseAdapter getDatabase(final Map<String, String> params) throws ExtensionException {
		final ConnectorFactory connector = getConnector(params.get(ConnectorFactory.CONNECTOR));
		return this.databases.computeIfAbsent(new HashMap<>(params), connector::createDatabase);
	}

	public String getURI(final ITableAdapter table) throws ExtensionException {
		return getURI(table.getDatabase()) + "#" + encode(table.getUniqueID());
	}

	public String getURI(final ITableEntryAdapter entry) throws ExtensionException {
		return getURI(entry.getTable()) + "#" + encode(entry.getID());
	}

	private synchronized String getURI(final IDatabaseAdapter database) throws ExtensionException {
		for (final Map.Entry<Map<String, String>, IDatabaseAdapter> known : this.databases.entrySet()) {
			if (known.getValue() == database) {
				final Map<String, String> params = new TreeMap<>(known.getKey());
				final StringBuilder uri = new StringBuilder(encode(params.remove(ConnectorFactory.CONNECTOR)));
				char separator = '?';
				for (final Map.Entry<String, String> param : params.entrySet()) {
					uri.append(separator).append(encode(param.getKey())).append('=').append(encode(param.getValue()));
					separator = '&';
				}
				return uri.toString();
			}
		}
		throw new ExtensionException("The database " + database.getName() + " was not opened here");
	}

	public Map<String, String> getParams(final String uri) throws ExtensionException {
		final String[] connection = uri.split("#")[0].split("\\?", 2);
		final Map<String, String> params = new HashMap<>();
		params.put(ConnectorFactory.CONNECTOR, getConnector(decode(connection[0])).getId());
		if (connection.length > 1) {
			for (final String param : connection[1].split("&")) {
				final String[] pair = param.split("=", 2);
				params.put(decode(pair[0]), pair.length > 1 ? decode(pair[1]) : "");
			}
		}
		return params;
	}

	public ITableAdapter getTable(final String uri) throws ExtensionException, ConnectionException {
		final String[] parts = uri.split("#");
		if (parts.length < 2) {
			throw new ConnectionException("The URI " + uri + " names no table");
		}
		final IDatabaseItemAdapter item = getDatabase(getParams(uri)).getDatabaseItemByUniqueIdentifier(decode(parts[1]));
		if (!(item instanceof ITableAdapter)) {
			throw new ConnectionException(parts[1] + " is no table");
		}
		return (ITableAdapter) item;
	}

	public ITableEntryAdapter getTableEntry(final String uri) throws ExtensionException, ConnectionException {
		final ITableAdapter table = getTable(uri);
		final String[] parts = uri.split("#");
		if (parts.length < 3) {
			throw new ConnectionException("The URI " + uri + " names no table entry");
		}
		for (final ITableEntryAdapter entry : table.getAllEntries()) {
			if (entry.getID().equals(decode(parts[2]))) {
				return entry;
			}
		}
		throw new ConnectionException("No entry " + decode(parts[2]) + " in " + table.getUniqueID());
	}

	private static String encode(final String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}

	private static String decode(final String text) {
		return URLDecoder.decode(text, StandardCharsets.UTF_8);
	}
}
