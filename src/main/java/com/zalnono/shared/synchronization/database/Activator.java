package com.zalnono.shared.synchronization.database;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Activator for the database class
 */
public class Activator extends AbstractUIPlugin {

	/** The plug-in ID */
	public static final String PLUGIN_ID = "com.zalnono.shared.synchronization.database";

	// The shared instance
	private static Activator plugin;

	// The plugin context
	private static BundleContext context;

	/**
	 * The constructor
	 */
	public Activator() {
		super();
	}

	/**
	 *
	 *
	 * {@inheritDoc}
	 *
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(final BundleContext bundleContext) throws Exception {
		super.start(bundleContext);
		// Both fields are static, so getContext and getDefault return null until the framework has
		// called start.
		Activator.context = bundleContext;
		Activator.plugin = this;

	}

	/**
	 * Gets the BundleContext
	 *
	 * @return the context
	 */
	public static BundleContext getContext() {
		return Activator.context;
	}

	/**
	 * Returns the shared instance.
	 *
	 * @return The shared instance.
	 */
	public static Activator getDefault() {
		return Activator.plugin;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(final BundleContext bundleContext) throws Exception {
		// Only the context is cleared, so after stop getContext returns null while getDefault
		// still returns this instance.
		Activator.context = null;
		super.stop(bundleContext);
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in
	 * relative path.
	 *
	 * @param path
	 *            the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(final String path) {
		// The path is resolved inside this plug-in's own bundle, identified by PLUGIN_ID.
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

}
