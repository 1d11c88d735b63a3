/*
 * Stand-in for the database framework's AttributeAdapter: an attribute of a table.
 */
package com.zalnono.shared.database;

public class AttributeAdapter {

	private final String id;
	private final String title;

	public AttributeAdapter(final String id, final String title) {
		this.id = id;
		this.title = title;
	}

	public String getId() {
		return this.id;
	}

	public String getTitle() {
		return this.title;
	}
}
