/*
 * Groups the editable tools by name, with the groups ordered by the lowest local id in each.
 */
package com.dratavo.editor;

import com.dratavo.editor.widget.widget.newtool.Tool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class TodoItems {
	private LinkedHashMap<String, List<Tool>> items;

	public LinkedHashMap<String, List<Tool>> getItems() {
		return items;
	}

	public List<Tool> getToolByPosition(int position) {
		// Returns the group at that index in key order. Before populateItems runs, items is null.
		return items.get(items.keySet().toArray()[position]);
	}

	public void populateItems(List<Tool> toolDescriptionsUnsorted) {
		// Sorts the caller's list in place by ascending element localId, then skips read-only
		// tools. Example: tools A(3), B(1), A(2) give {B:[B1], A:[A2,A3]}, since LinkedHashMap
		// keeps each name where it was first inserted.
		Collections.sort(toolDescriptionsUnsorted, (textDescription, textDescription2) -> Long.compare(textDescription.getProperties().element.localId,
				textDescription2.getProperties().element.localId));
		items = new LinkedHashMap<>();
		for (Tool tool : toolDescriptionsUnsorted) {
			if (tool.isReadOnly()) {
				continue;
			}
			List<Tool> group = items.get(tool.getName());
			if (group == null)
				group = new ArrayList<>();
			group.add(tool);
			items.put(tool.getName(), group);
		}
	}
}
