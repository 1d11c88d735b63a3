/*
 * Stand-in for the database framework's AttributeValueAdapter: a value to write into an attribute.
 */
package com.zalnono.shared.database;

public class AttributeValueAdapter {

	private final String value;

	/**
	 * @param attribute
	 *            the attribute the value is for
	 */
	public AttributeValueAdapter(final String value, final AttributeAdapter attribute) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}
}
