/*
 * Edits one profile, whose id arrives as the "extramsgint0" extra, through four rows. Rows 0 to 2
 * open an input dialog for that profile, and row 3 opens the credentials dialog with this activity
 * as the post listener. Row details are read again from Settings on every resume, so values
 * entered in the dialogs show on return. A successful login post opens SettingListProject for the
 * same profile.
 */
package com.sytezo;

import ac.activity.BaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.d3a.defs.Defs;
import com.d3a.defs.Relayout;
import com.d3a.defs.Settings;
import com.sytezo.d3a.R;

import java.util.ArrayList;

public class SettingListProfileEdit extends BaseActivity implements
		InterfaceSettingRow, InterfacePost {

	private ActionBar mActionBar;

	private ArrayList<SettingRowItem> controlsArrayList;

	private int mProfileID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent i = getIntent();
		// Defaults to 0 when the extra is absent.
		mProfileID = i.getIntExtra("extramsgint0", 0);

		setContentView(R.layout.setting_list_general);
		add_actionbar();
		add_rows();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ui();
	}

	private void ui() {
		for (int i = 0; i < controlsArrayList.size(); i++) {
			SettingRowItem c = controlsArrayList.get(i);
			c.setTitleText(Settings.profileInputTitle(i));
			// The detail text depends on the profile id; the title depends only on the row index.
			c.setDetailText(Settings.profileInputDetail(i, mProfileID));
			c.setOnoff(true);
		}
	}

	private void add_actionbar() {
		mActionBar = (ActionBar) findViewById(R.id.gd_action_bar);
		mActionBar.addItem(ActionBarItem.Type.Mail, R.id.action_bar_placeholder);
		mActionBar.setTitle("");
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
		if (controlsArrayList == null) { 
			controlsArrayList = new ArrayList<SettingRowItem>();
		} else {
			controlsArrayList.clear();
		}

		// Four fixed rows, indices 0 to 3, matching the branches in settingRowPressed.
		for (int i = 0; i < 4; i++) {
			SettingRowItem row = new SettingRowItem(this, 0, i, Defs.RowType.TEXT, 
					this);
			controlsArrayList.add(row);
			container.addView(row);
		}
		ui();
	}

 
	@Override
	public void settingRowPressed(int section, int row) {
		MyApp.settingmanager().playClick();
		if (row == 0|| row == 1|| row == 2) {
			Intent i = new Intent(SettingListProfileEdit.this, DialogActivity.class);
			i.putExtra("extramsgprofileid", mProfileID);
			i.putExtra("extramsgdialogtype", Defs.DIAGLOG_TYPE_PROFILE_INPUT);
			startActivity(i);
		} else if (row == 3) {
			popUsrPwd();
		} 
	}

	public void popUsrPwd() {
		MyApp.postmanager().setPost(this);
		MyApp.postmanager().interupt();
		Intent i = new Intent(this, DialogActivity.class);
		i.putExtra("extramsgdialogtype", Defs.DIAGLOG_TYPE_USR_PWD);
		startActivity(i);
	}

	@Override
	public void postDone(int postDoneTag) {
		// Only a successful login-done post moves on; any other tag or a failed login leaves the
		// screen as it is.
		if (postDoneTag == Defs.POST_CODE_LOGIN_DONE) { 
			if (MyApp.postmanager().getSuc() == true) {
				Intent i = new Intent(this, SettingListProject.class);
				i.putExtra("extramsgprofileid", mProfileID);
				// The device id is copied from the intent that opened this screen; getStringExtra
				// gives null when it was not supplied.
				i.putExtra("deviceId", getIntent().getStringExtra("deviceId"));
				startActivity(i);
			} 
		}
	}
	@Override
	public void postStart() {
	}
}
