/*
 * Stand-in for the synchronization framework's ISyncContentAdapter (the host program that loads this
 * plug-in): the methods through which it reads and writes a data source.
 */
package com.zalnono.shared.synchronization.model;

import com.zalnono.shared.database.ILinkedObjectsEntryPair;

import java.util.List;

public interface ISyncContentAdapter {

	List<?> getChildItems(Object parent);

	String getName(Object element);

	List<String> getMappingKeys(Object input, String parentMappingId);

	Object getAttribute(Object parent, String mappingId);

	Object getLinkedObjects(Object parent, String mappingId, Object localObjParent, List<String> selectedLinkTables);

	boolean matchesMappingKey(Object element, String mappingId);

	String getValue(Object attribute);

	Object create(Object parentItem, Object afterItem, String mappingId);

	boolean isReadOnly(Object attribute, String mappingKey);

	void setValue(Object attribute, String value);

	void remove(Object parent, Object child);

	Runnable encloseModelChanges(Runnable runnable, Object input);

	boolean canItemHaveChildren(String mappingId, String childMappingId);

	void syncLinks(Object local, ILinkedObjectsEntryPair currentlyLinked, List<String> lmsIDsToUse);
}
