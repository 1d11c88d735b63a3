/*
 * Stand-in for the database framework's ConnectorTreeContentProvider: the connectors, each with the ids of
 * its stored connection settings as children. The input is the PreferenceSource.
 */
package com.zalnono.shared.database.ui.provider;

import com.zalnono.shared.database.manager.ConnectionManager;
import com.zalnono.shared.database.manager.ConnectorFactory;
import com.zalnono.shared.database.ui.preferences.PreferenceSource;

import java.util.Map;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ConnectorTreeContentProvider implements ITreeContentProvider {

	private PreferenceSource source;

	@Override
	public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
		this.source = (PreferenceSource) newInput;
	}

	@Override
	public Object[] getElements(final Object inputElement) {
		return ConnectionManager.INSTANCE.getConnectors().toArray();
	}

	@Override
	public Object[] getChildren(final Object parentElement) {
		if (!(parentElement instanceof ConnectorFactory)) {
			return new Object[0];
		}
		return this.source.loadSettings().entrySet().stream()
				.filter(setting -> ((ConnectorFactory) parentElement).getId()
						.equals(setting.getValue().get(ConnectorFactory.CONNECTOR)))
				.map(Map.Entry::getKey).toArray();
	}

	@Override
	public Object getParent(final Object element) {
		final Map<String, String> params = element instanceof String ? getParams((String) element) : null;
		for (final ConnectorFactory connector : ConnectionManager.INSTANCE.getConnectors()) {
			if (params != null && connector.getId().equals(params.get(ConnectorFactory.CONNECTOR))) {
				return connector;
			}
		}
		return null;
	}

	@Override
	public boolean hasChildren(final Object element) {
		return getChildren(element).length > 0;
	}

	/** The params of the stored setting, or null. */
	public Map<String, String> getParams(final String settingId) {
		return settingId == null ? null : this.source.loadSettings().get(settingId);
	}
}
