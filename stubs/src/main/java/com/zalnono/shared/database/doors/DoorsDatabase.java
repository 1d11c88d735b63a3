/*
 * The Doors stand-in: the requirements server can't be had here, so this database is kept in memory,
 * read from a plain text data file the first time its content is asked for and again by
 * forceReloadIfLoaded. One line an item, fields separated by "|", "#" starts a comment:
 *   folder|<path>                      table|<path>                      linktable|<path>
 *   attribute|<table path>|<id>|<title>
 *   entry|<table path>|<id>|<parent entry id or empty>|<name>[|deleted]
 *   value|<table path>|<entry id>|<attribute id>|<text>
 *   link|<link table path>|<source unique id>|<target unique id>
 *   favorite|<path>
 * A folder or table path is "/" plus the names from the top, e.g. "/Project/System"; an entry's unique
 * ID is "<table path>:<entry id>".
 */
package com.zalnono.shared.database.doors;

import com.zalnono.shared.database.AttributeAdapter;
import com.zalnono.shared.database.IDatabaseAdapter;
import com.zalnono.shared.database.IDatabaseItemAdapter;
import com.zalnono.shared.database.IFavoriteAdapter;
import com.zalnono.shared.database.ILinkAdapter;
import com.zalnono.shared.database.ILinkTableAdapter;
import com.zalnono.shared.database.ITableEntryAdapter;
import com.zalnono.shared.database.exception.ConnectionException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class DoorsDatabase extends DoorsFolder implements IDatabaseAdapter {

	private final String file;
	private boolean loaded;
	private final Map<String, IDatabaseItemAdapter> items = new LinkedHashMap<>();
	private final List<IFavoriteAdapter> favorites = new ArrayList<>();

	public DoorsDatabase(final String file) {
		super(null, null, "Doors");
		this.file = file;
	}

	@Override
	public String getUniqueID() {
		return "";
	}

	@Override
	public IDatabaseAdapter getDatabase() {
		return this;
	}

	@Override
	public String getDatabaseType() {
		return "Doors";
	}

	@Override
	public String getURL() {
		return this.file;
	}

	@Override
	public List<? extends IDatabaseItemAdapter> getChildren() throws ConnectionException {
		load();
		return this.children;
	}

	@Override
	public IDatabaseItemAdapter getDatabaseItemByUniqueIdentifier(final String uniqueId) throws ConnectionException {
		load();
		final IDatabaseItemAdapter item = this.items.get(uniqueId);
		if (item == null) {
			throw new ConnectionException("No item " + uniqueId + " in " + this.file);
		}
		return item;
	}

	@Override
	public IDatabaseItemAdapter getDatabaseItemByPath(final String path, final Class<? extends IDatabaseItemAdapter> type)
			throws ConnectionException {
		final IDatabaseItemAdapter item = getDatabaseItemByUniqueIdentifier(path);
		if (!type.isInstance(item)) {
			throw new ConnectionException(path + " is no " + type.getSimpleName());
		}
		return item;
	}

	@Override
	public List<IFavoriteAdapter> getFavorites() throws ConnectionException {
		load();
		return this.favorites;
	}

	@Override
	public void createLink(final ITableEntryAdapter source, final ITableEntryAdapter target,
			final ILinkTableAdapter linkTable) throws ConnectionException {
		((DoorsTable) source.getTable()).checkWritable();
		((DoorsLinkTable) linkTable).links.add(new DoorsLink((DoorsLinkTable) linkTable, (DoorsEntry) source,
				(DoorsEntry) target));
	}

	@Override
	public void deleteLink(final ILinkAdapter link) throws ConnectionException {
		((DoorsTable) link.getSourceTable()).checkWritable();
		((DoorsLink) link).linkTable.links.remove(link);
	}

	@Override
	public void forceReloadIfLoaded() throws ConnectionException {
		if (this.loaded) {
			this.loaded = false;
			load();
		}
	}

	/** Every link of every link table. */
	List<DoorsLink> getLinks() {
		return this.items.values().stream().filter(DoorsLinkTable.class::isInstance)
				.flatMap(table -> ((DoorsLinkTable) table).links.stream()).collect(Collectors.toList());
	}

	private void load() throws ConnectionException {
		if (this.loaded) {
			return;
		}
		this.children.clear();
		this.items.clear();
		this.favorites.clear();
		final List<String> lines;
		try {
			lines = Files.readAllLines(Paths.get(this.file));
		} catch (final IOException e) {
			throw new ConnectionException("Cannot read " + this.file + ": " + e);
		}
		this.loaded = true;
		for (final String line : lines) {
			if (!line.isBlank() && !line.startsWith("#")) {
				read(line.split("\\|", 6));
			}
		}
	}

	private void read(final String[] field) throws ConnectionException {
		switch (field[0]) {
		case "folder":
			add(new DoorsFolder(this, parentFolder(field[1]), name(field[1])));
			break;
		case "table":
			add(new DoorsTable(this, parentFolder(field[1]), name(field[1])));
			break;
		case "linktable":
			add(new DoorsLinkTable(this, parentFolder(field[1]), name(field[1])));
			break;
		case "attribute":
			table(field[1]).attributes.add(new AttributeAdapter(field[2], field[3]));
			break;
		case "entry":
			final DoorsTable table = table(field[1]);
			final DoorsEntry parent = field[3].isEmpty() ? null : table.getEntry(field[3]);
			final DoorsEntry entry = new DoorsEntry(table, parent == null ? table : parent, field[2], field[4]);
			entry.deleted = field.length > 5 && "deleted".equals(field[5]);
			(parent == null ? table.entries : parent.children).add(entry);
			break;
		case "value":
			table(field[1]).getEntry(field[2]).values.put(table(field[1]).getTableEntryAttribute(field[3]).getId(),
					field[4]);
			break;
		case "link":
			final DoorsLinkTable linkTable = (DoorsLinkTable) getDatabaseItemByPath(field[1], DoorsLinkTable.class);
			linkTable.links.add(new DoorsLink(linkTable, entry(field[2]), entry(field[3])));
			break;
		case "favorite":
			this.favorites.add(new Favorite(field[1]));
			break;
		default:
			throw new ConnectionException("Unknown line in " + this.file + ": " + String.join("|", field));
		}
	}

	private void add(final DoorsItem item) {
		((DoorsFolder) item.getParent()).children.add(item);
		this.items.put(item.getUniqueID(), item);
	}

	private DoorsFolder parentFolder(final String path) throws ConnectionException {
		final String parentPath = path.substring(0, path.lastIndexOf('/'));
		return parentPath.isEmpty() ? this : (DoorsFolder) getDatabaseItemByPath(parentPath, DoorsFolder.class);
	}

	private static String name(final String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	private DoorsTable table(final String path) throws ConnectionException {
		return (DoorsTable) getDatabaseItemByPath(path, DoorsTable.class);
	}

	private DoorsEntry entry(final String uniqueId) throws ConnectionException {
		final int colon = uniqueId.lastIndexOf(':');
		if (colon < 0) {
			throw new ConnectionException("No entry " + uniqueId);
		}
		return table(uniqueId.substring(0, colon)).getEntry(uniqueId.substring(colon + 1));
	}

	/** A bookmark of a path, resolved each time it is asked for. */
	private final class Favorite implements IFavoriteAdapter {

		private final String path;

		private Favorite(final String path) {
			this.path = path;
		}

		@Override
		public String getName() {
			return name(this.path);
		}

		@Override
		public IDatabaseItemAdapter getDatabaseItem() throws ConnectionException {
			return getDatabaseItemByUniqueIdentifier(this.path);
		}
	}
}
