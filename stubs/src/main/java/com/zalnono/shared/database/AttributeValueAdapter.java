/*
 * Stand-in for the database framework's AttributeValueAdapter: a value to write into an attribute.
 */
package com.zalnono.shared.database;

public class AttributeValueAdapter {

	private final String value;
	private final AttributeAdapter attribute;

	public AttributeValueAdapter(final String value, final AttributeAdapter attribute) {
		this.value = value;
		this.attribute = attribute;
	}

	public String getValue() {
		return this.value;
	}

	public AttributeAdapter getAttribute() {
		return this.attribute;
	}
}
