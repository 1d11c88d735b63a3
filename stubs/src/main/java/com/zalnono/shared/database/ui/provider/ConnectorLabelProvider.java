/*
 * Stand-in for the database framework's ConnectorLabelProvider: a connector by its id, a stored setting by
 * its id and params.
 */
package com.zalnono.shared.database.ui.provider;

import com.zalnono.shared.database.manager.ConnectorFactory;

import org.eclipse.jface.viewers.LabelProvider;

public class ConnectorLabelProvider extends LabelProvider {

	private final ConnectorTreeContentProvider contentProvider;

	public ConnectorLabelProvider(final ConnectorTreeContentProvider contentProvider) {
		this.contentProvider = contentProvider;
	}

	@Override
	public String getText(final Object element) {
		if (element instanceof ConnectorFactory) {
			return ((ConnectorFactory) element).getId();
		}
		return element + " " + this.contentProvider.getParams((String) element);
	}
}
