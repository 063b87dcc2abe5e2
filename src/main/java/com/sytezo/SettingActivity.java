/*
 * Builds the top settings screen from Settings: one header per section, each followed by its rows,
 * and a version view at the end. Row presses reach settingRowPressed. A press either changes a
 * setting and redraws, or opens a dialog, a sub-list or the colour picker. ui() rewrites every row
 * and header from Settings. It runs after building, on each resume, after a sound change, and
 * whenever "msgsetloginstate" is notified between onResume and onStop. A picked colour is saved in
 * onActivityResult and reaches the action bar in the following onResume.
 */
package com.sytezo;

import ac.activity.BaseActivity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.d3a.defs.Defs;
import com.d3a.defs.QuickFile;
import com.d3a.defs.Settings;
import com.sytezo.d3a.R;
import com.mobeta.android.demodslv.DSLVProfileBed;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class SettingActivity extends BaseActivity implements
		InterfaceSettingRow {

	private ActionBar mActionBar;
	/**
	 * Holds the row views of all sections in build order; ui() reads each item's own section and
	 * row to look up its values.
	 */
	private ArrayList<SettingRowItem> controls;
	private ArrayList<SettingHeader> headers;

	/**
	 * Non-null only while registered; unregister sets it to null so the next resume registers a
	 * fresh observer.
	 */
	private Observer loginObserver;

	private void unregister() {
		MyApp.observingservice().removeObserver("msgsetloginstate",
				loginObserver);
		loginObserver = null;
	}

	/**
	 * A new observer is created on resume unless one is already registered. It is removed again in
	 * onStop, so each visible period holds exactly one registration under "msgsetloginstate".
	 */
	private void registerObserver() {
		if (loginObserver != null) {
			return;
		}
		loginObserver = new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				ui();
			}

		};
		MyApp.observingservice().addObserver("msgsetloginstate",
				loginObserver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		add_actionbar();
		// Must run before onResume, because ui() walks controls and headers, and both lists are
		// created here.
		add_setting_list();
	}

	/**
	 * Unregistering here pairs with registering in onResume. Resuming without a stop in between
	 * keeps the existing observer.
	 */
	public void onStop() {
		super.onStop();
		unregister();
	}

	public void onResume() {
		super.onResume();
		registerObserver();
		ui();

		// Title and colour are set again on every resume. Android delivers a result before
		// onResume, so a colour saved by onActivityResult shows as soon as the picker closes.
		mActionBar.setTitle(Defs.SETTING_PAGE_TITLE);
		mActionBar.setColor(MyApp.settingmanager().getColor());
	}

	private void add_actionbar() {
		mActionBar = (ActionBar) findViewById(R.id.gd_action_bar);
		mActionBar.addItem(ActionBarItem.Type.Group, R.id.action_bar_mail);
		mActionBar
				.setOnActionBarListener(new ActionBar.OnActionBarListener() {

					@Override
					public void onActionBarItemClicked(int itemPosition) {

						// Position -1 is handled as the back control; any other position is looked
						// up among the added items, and only the mail item acts.
						if (itemPosition == -1) {
							backOneLevel();
						} else {
							ActionBarItem item = mActionBar.getItem(itemPosition);
							if (item.getItemId() == R.id.action_bar_mail) {
								sendmail();
							}
						}
					}
				});
	}
	
    private void sendmail()
    {
    	Defs.sendEmail(SettingActivity.this);
    }

	public void backOneLevel() {
		// The post manager is interrupted before finishing, and the reverse slide is set right
		// after finish so it applies to this exit.
		MyApp.postmanager().interupt(); 
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	private void add_setting_list() {
		if (controls == null) {
			controls = new ArrayList<SettingRowItem>();
		} else {
			controls.clear();
		}
		if (headers == null) {
			headers = new ArrayList<SettingHeader>();
		} else {
			headers.clear();
		}
		int sectioncount = Settings.getSectionCount();
		LinearLayout ll = (LinearLayout) findViewById(R.id.floor_linearlayout);
		// Each section adds its header, then Settings.getPageCount(s) rows. With counts 3 and 2
		// the order is header0, three rows, header1, two rows.
		for (int s = 0; s < sectioncount; s++) {
			SettingHeader header = new SettingHeader(this, null, s);
			ll.addView(header);
			headers.add(header);
			int cl = Settings.getPageCount(s);
			for (int i = 0; i < cl; i++) {
				SettingRowItem item = new SettingRowItem(this, s, i,
						Settings.getDetailType(s, i), this);
				item.setTitleText(Settings.settingRowTitle(s, i));
				controls.add(item);
				ll.addView(item);
			}
		}

		SettingVersion version = new SettingVersion(this, null, 0);
		ll.addView(version);
		// Fills in the details and on/off states, which the loop above leaves unset.
		ui();
	}

	private void ui() {
		for (int i = 0; i < controls.size(); i++) {
			SettingRowItem item = controls.get(i);
			int s = item.getSection();
			int p = item.getRow();
			item.setTitleText(Settings.settingRowTitle(s, p));
			item.setDetailText(Settings.settingRowDetail(s, p));
			item.setOnoff(Settings.settingRowOnoff(s, p));
		}
		for (int i = 0; i < headers.size(); i++) {
			SettingHeader item = headers.get(i);
			item.ui();
		}
	}

	@Override
	public void settingRowPressed(int section, int row) {
		// The click sound plays on every press, including section/row pairs that match no branch
		// below.
		MyApp.settingmanager().playClick();
		if (section == 0) {
			if (row == 0) {
				Intent i = new Intent(SettingActivity.this, DialogActivity.class);
				i.putExtra("extramsgdialogtype", Defs.DIAGLOG_TYPE_LIST_LANGUAGE);
				startActivity(i);
			} else if (row == 1) {
				// ui() is called directly so the new sound value shows at once.
				MyApp.settingmanager().changeSoundType();
				ui();
			} else if (row == 2)
			{
				 Intent i = new Intent(SettingActivity.this,	ColorPickerActivity.class);
				 // The picker opens on the current colour; the request code lets onActivityResult
				 // recognise its result.
				 i.putExtra("extramsgint0", Color.parseColor(MyApp.settingmanager().getColor()));
				 i.putExtra("extramsgboolean", false);
				 startActivityForResult(i, Defs.REQUEST_CODE_COLOR_PICKER_FOR_ACTIONBAR);
			}
		} else if (section == 1) {
			if (row == 1) {
				MyApp.authmanager().newLogin();
			}
		} else if (section == 2) {
			if (row == 0) { 
				Intent i = new Intent(SettingActivity.this,	SettingListActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			} else if (row == 1) {
				Intent i = new Intent(SettingActivity.this,	DSLVProfileBed.class);
				startActivity(i);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}else if (row == 2) {
				Intent i = new Intent(SettingActivity.this, DialogActivity.class);
				i.putExtra("extramsgdialogtype", Defs.DIAGLOG_TYPE_FACTORY_CONFIRM);
				startActivity(i);
			} 
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, 
	    Intent intent) {

	    super.onActivityResult(requestCode, resultCode, intent); 
	    // A result with no data, such as a cancelled picker, leaves the colour unchanged.
	    if (intent == null) return; 
	    // result of the color picker
	    if (requestCode == Defs.REQUEST_CODE_COLOR_PICKER_FOR_ACTIONBAR) {
	    	// A missing extra reads as 0. Only a value other than Defs.INVALID_COLOR is turned
	    	// into a hex string and saved.
	    	int colorint = intent.getIntExtra("extramsgint0", 0);
	    	if (colorint != Defs.INVALID_COLOR)
	    	{ 
				String colorstr = QuickFile.colorToHexString(colorint);
				MyApp.settingmanager().setColor(colorstr);
	    	}
	    } 
	} 
}
