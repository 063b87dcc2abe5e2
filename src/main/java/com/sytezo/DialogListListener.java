package com.sytezo;

// callback for an item chosen in a list dialog
public interface DialogListListener {
	/**
	 * position is the zero-based index into the shown items.
	 */
	void onListItemSelected(int position);
}
