/*
 * Lists one blank, switched-on text row for each profile the setting manager reports, under an
 * action bar whose back control finishes the screen. The rows are not kept, and presses do
 * nothing.
 */
package com.sytezo;

import ac.activity.BaseActivity;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.d3a.defs.Defs;
import com.d3a.defs.Relayout;
import com.sytezo.d3a.R;

public class SettingListGeneral extends BaseActivity implements
		InterfaceSettingRow {

	private ActionBar mActionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_list_general);
		add_actionbar();
		add_rows();
	}

	private void add_actionbar() {
		mActionBar = (ActionBar) findViewById(R.id.gd_action_bar);
		mActionBar.addItem(ActionBarItem.Type.Mail, R.id.action_bar_placeholder);
		mActionBar.setTitle("");
		// The colour is read once at creation, not again on resume.
		mActionBar.setColor(MyApp.settingmanager().getColor());
		mActionBar
				.setOnActionBarListener(new ActionBar.OnActionBarListener() {

					@Override
					public void onActionBarItemClicked(int itemPosition) {

						if (itemPosition == -1) {
							backOneLevel();
						}
					}
				});
	}

	public void backOneLevel() {
		MyApp.postmanager().interupt();
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	private void add_rows() {
		LinearLayout container = (LinearLayout) findViewById(R.id.floor_linearlayout);
		Relayout.scaleView(container);
		int c = MyApp.settingmanager().getProfileCount();
		// A profile count of 0 gives an empty list; each row is in section 0 with its index as row
		// number.
		for (int i = 0; i < c; i++) {

			SettingRowItem row = new SettingRowItem(this, 0, i, Defs.RowType.TEXT,
					this);
			row.setTitleText("");
			row.setDetailText("");
			row.setOnoff(true);
			container.addView(row);
		}
	}

	@Override
	public void settingRowPressed(int section, int row) {
	}
}
