/*
 * Splits the buttons of one multi-button control into ViewPager pages of eight, laid out as two
 * rows of four. Each page is a fragment that builds its buttons from the count held by
 * ACSettingManager. The adapter keeps every page it has instantiated, so refreshButtons and
 * setButtonEditing reach live pages. It also remembers the editing flag, so pages made later pick
 * it up. Each page keeps its control id, page number and editing flag in its arguments, so the
 * fragment manager can rebuild it.
 */
package com.sytezo;

import ac.common.ACSettingManager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Pages of a multi-button control (32 or 56 buttons): each page lays out PAGE_ROWS x PAGE_COLUMNS
 * MButtonSingleNew buttons, in button-index order.
 */
public class TestFragmentAdapter extends FragmentPagerAdapter {

	static final int PAGE_ROWS = 2;
	static final int PAGE_COLUMNS = 4;
	static final int PAGE_SIZE = PAGE_ROWS * PAGE_COLUMNS;

	private int mCtrlId;
	private boolean mEditing;
	private boolean mButtonEditing = false;
	private ArrayList<ButtonPage> mPages = new ArrayList<ButtonPage>();

	public TestFragmentAdapter(FragmentManager fm, int ctrlId, boolean editing) {
		super(fm);
		mCtrlId = ctrlId;
		mEditing = editing;
	}

	@Override
	public Fragment getItem(int position) {
		// The fragment manager calls this only when it holds no fragment for the position. The
		// flag passed is the constructor's editing flag; instantiateItem applies mButtonEditing
		// separately.
		return ButtonPage.newInstance(mCtrlId, position, mEditing);
	}

	@Override
	public int getCount() {
		int n = ACSettingManager.getPmng().getButtonNumForMButton(mCtrlId);
		// Ceiling division: 32 buttons give (32+7)/8 = 4 pages, 56 give 7, and 57 would give 8
		// with one button on the last page. Zero buttons give zero pages.
		return (n + PAGE_SIZE - 1) / PAGE_SIZE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Pages come back from the fragment manager after a re-creation without getItem, so they
		// are collected here.
		ButtonPage page = (ButtonPage) super.instantiateItem(container, position);
		// The check keeps a single entry per fragment when the manager hands back the same
		// instance again.
		if (!mPages.contains(page)) {
			mPages.add(page);
		}
		// This runs on every instantiation, so a page that existed before setButtonEditing was
		// called still shows the current state.
		page.setButtonEditing(mButtonEditing);
		return page;
	}

	public void refreshButtons() {
		for (ButtonPage page : mPages) {
			page.refreshButtons();
		}
	}

	public void setButtonEditing(boolean editing) {
		mButtonEditing = editing;
		for (ButtonPage page : mPages) {
			page.setButtonEditing(editing);
		}
	}

	/**
	 * One page of buttons.
	 */
	public static class ButtonPage extends Fragment {

		/**
		 * Holds only the real buttons of this page, filled in onCreateView; blank cells are left
		 * out, so refresh and editing calls never touch them.
		 */
		private ArrayList<MButtonSingleNew> mButtons = new ArrayList<MButtonSingleNew>();
		/**
		 * Remembered so that buttons built by a later onCreateView start in the current editing
		 * state.
		 */
		private boolean mButtonEditing = false;

		static ButtonPage newInstance(int ctrlId, int page, boolean editing) {
			ButtonPage f = new ButtonPage();
			Bundle args = new Bundle();
			args.putInt("ctrlid", ctrlId);
			args.putInt("page", page);
			args.putBoolean("editing", editing);
			f.setArguments(args);
			return f;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			int ctrlId = getArguments().getInt("ctrlid");
			// Index of the page's first button: page 2 starts at 2 * 8 = 16.
			int first = getArguments().getInt("page") * PAGE_SIZE;
			boolean editing = getArguments().getBoolean("editing");
			int count = ACSettingManager.getPmng().getButtonNumForMButton(ctrlId);

			// onCreateView runs again whenever the view is rebuilt, so the old buttons must not
			// stay in the list.
			mButtons.clear();
			LinearLayout pageLayout = new LinearLayout(getActivity());
			pageLayout.setOrientation(LinearLayout.VERTICAL);
			for (int r = 0; r < PAGE_ROWS; r++) {
				LinearLayout row = new LinearLayout(getActivity());
				for (int c = 0; c < PAGE_COLUMNS; c++) {
					// Row-major order: on page 1, row 1 column 2 is 8 + 1*4 + 2 = button 14.
					int index = first + r * PAGE_COLUMNS + c;
					View cell;
					if (index < count) {
						MButtonSingleNew button = new MButtonSingleNew(getActivity(), null, ctrlId, index, editing);
						button.setEditingButton(mButtonEditing);
						mButtons.add(button);
						cell = button;
					} else {
						// Indexes past the count get an empty View, so the last page keeps the
						// same grid. With 12 buttons, page 1 holds buttons 8 to 11 and four
						// blanks.
						cell = new View(getActivity());
					}
					// Width 0 with weight 1 splits the row equally among its four cells.
					row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
				}
				// Height 0 with weight 1 gives each of the two rows half of the page height.
				pageLayout.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
			}
			return pageLayout;
		}

		void refreshButtons() {
			for (MButtonSingleNew button : mButtons) {
				button.refreshIcon();
			}
		}

		void setButtonEditing(boolean editing) {
			mButtonEditing = editing;
			for (MButtonSingleNew button : mButtons) {
				button.setEditingButton(editing);
			}
		}
	}
}
