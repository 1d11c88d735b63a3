/*
 * Stand-in for the synchronization framework's ISyncPageProvider (the host program that loads this
 * plug-in): it shows the pages in its wizard, reads the chosen data and stores the choice as a string.
 */
package com.zalnono.shared.synchronization.ui.wizard;

import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;

public interface ISyncPageProvider {

	List<IWizardPage> createPages();

	Object getData(List<IWizardPage> pages);

	String serialize(List<IWizardPage> pages);

	void deserialize(List<IWizardPage> pages, String uri);
}
