/*
 * Stand-in for the database framework's ILazyContentProviderListener: told on the UI thread after a lazy
 * content provider fetched the children of a parent.
 */
package com.zalnono.shared.database.ui.interfaces;

import java.util.List;

public interface ILazyContentProviderListener<T> {

	void contentLoaded(Object parent, List<? extends T> children);
}
