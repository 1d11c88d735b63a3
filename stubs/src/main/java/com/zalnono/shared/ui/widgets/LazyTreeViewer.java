/*
 * Stand-in for the shared LazyTreeViewer: a TreeViewer.
 */
package com.zalnono.shared.ui.widgets;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;

public class LazyTreeViewer extends TreeViewer {

	public LazyTreeViewer(final Composite parent, final int style) {
		super(parent, style);
	}
}
