package ixnevex;

import components.SearchableList;
import components.FilteredListModel;
import unnamed.MediaPanel;
import unnamed.SelectionListener;
import unnamed.TextField;

/**
 * Filters the list by the text of the query field.
 * 
 */
final class SearchTextListener implements SelectionListener {

	private final MediaPanel list;

	private final TextField query;

	SearchTextListener(Main output, MediaPanel list,
			TextField query) {
		this.list = list;
		this.query = query;
	}

	/**
	 * Selection changed from old selection to new selection.
	 * 
	 * @param oldSelection
	 * @param newSelection
	 */
	public final void selectionChanged(int oldSelection, int newSelection) {

		FilteredListModel wrapper;
		if (list.getModel() instanceof FilteredListModel) {
			wrapper = (FilteredListModel) list.getModel();
		} else {
			// With an empty query on an unfiltered list nothing changes.
			if (query.getText().length() == 0)
				return;
			// The list model is wrapped only once; later calls reuse the existing wrapper.
			wrapper = new FilteredListModel(
					list.getModel());
			list.setModel(wrapper);
		}

		if (query.getText().length() == 0) {
			// Clearing the query restores the unfiltered source model.
			list.setModel(
					wrapper.getSource());
		} else {
			wrapper.filterByPrefix(query.getText());
		}

		if (list instanceof SearchableList) {
			// Reset the selection to the first item.
			((SearchableList) list).setSelectedIndex(0);
		}

	}

}
