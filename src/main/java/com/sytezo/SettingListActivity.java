/*
 * Shows three fixed section-0 rows whose texts come from Settings.activiation*, and asks the auth
 * manager for the code on every resume. Row 1 sends an auth e-mail and row 2 opens the credentials
 * dialog. Row 0 alone is refreshed after the request is sent and whenever "msgsetauthstate" is
 * notified while the screen is visible. As the post listener, the activity shows a progress bar
 * between postStart and postDone. When an auth post ends, it applies a successful result and opens
 * a result dialog.
 */
package com.sytezo;

import ac.activity.BaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.d3a.defs.Defs;
import com.d3a.defs.Relayout;
import com.d3a.defs.Settings;
import com.sytezo.d3a.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressBarUtils;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class SettingListActivity extends BaseActivity implements
		InterfaceSettingRow, InterfacePost {

	private ActionBar mActionBar;

	private ArrayList<SettingRowItem> controlsArrayList;

	/**
	 * Held only between onResume and onStop; null means no observer is registered.
	 */
	private Observer authObservable;

	private SmoothProgressBar mProgressBar;

	private RelativeLayout progressbg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_list_auth);
		add_actionbar();
		add_progress_bar();
		add_rows();
	}

	private void unregister() {
		MyApp.observingservice().removeObserver("msgsetauthstate",
				authObservable);
		authObservable = null;
	}

	private void registerObserver() {
		if (authObservable != null) {
			return;
		}

		authObservable = new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				getAuthSuc();
			}

		};
		MyApp.observingservice().addObserver("msgsetauthstate",
				authObservable);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ui();
		// The observer is added before the request is sent, so a state notification that follows
		// the request while the screen is visible refreshes row 0.
		registerObserver();
		toGetAuth();
		mActionBar.setColor(MyApp.settingmanager().getColor());
	}

	protected void onStop() {
		super.onStop();
		unregister();
	}

	private void toGetAuth() {
		MyApp.authmanager().readAuthCodeBySendPacketToServer();
		ui(0);
	}

	private void getAuthSuc() {
		ui(0);
	}

	/**
	 * The list index also serves as the Settings row number.
	 */
	private void ui() {
		for (int i = 0; i < controlsArrayList.size(); i++) {
			SettingRowItem c = controlsArrayList.get(i);
			c.setTitleText(Settings.activiationTitle(i));
			c.setDetailText(Settings.activiationDetail(i));
			c.setOnoff(true);
		}
	}

	/**
	 * row must be a valid index from 0 to 2; the callers here pass only 0.
	 */
	private void ui(int row) {
		SettingRowItem c = controlsArrayList.get(row);
		c.setTitleText(Settings.activiationTitle(row));
		c.setDetailText(Settings.activiationDetail(row));
		c.setOnoff(true);
	}

	private void add_actionbar() {
		mActionBar = (ActionBar) findViewById(R.id.gd_action_bar);
		mActionBar.addItem(ActionBarItem.Type.Mail, R.id.action_bar_placeholder);
		mActionBar.setTitle("");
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

		// Exactly three rows, indices 0 to 2, all in section 0; ui(int) and settingRowPressed rely
		// on these indices.
		for (int i = 0; i < 3; i++) {
			SettingRowItem row = new SettingRowItem(this, 0, i, Defs.RowType.TEXT, 
					this);
			controlsArrayList.add(row);
			container.addView(row);
		}
		ui();
	}
	
	public void add_progress_bar() {
		progressbg = (RelativeLayout) findViewById(R.id.ppp);
		Relayout.scaleView(progressbg);
		mProgressBar = (SmoothProgressBar) findViewById(R.id.progressbar);

		final LinearInterpolator interpolator = new LinearInterpolator(); 
		mProgressBar.setSmoothProgressDrawableInterpolator(interpolator);
		mProgressBar.setSmoothProgressDrawableReversed(false);
		mProgressBar.setSmoothProgressDrawableMirrorMode(false); 
		// The stroke width is set here because the background drawable below reads it back from
		// the indeterminate drawable.
		mProgressBar.setSmoothProgressDrawableStrokeWidth(Relayout.cvtDesignDp(12));
		mProgressBar.setSmoothProgressDrawableSeparatorLength(0);
		mProgressBar.setSmoothProgressDrawableProgressiveStopSpeed(1);
		mProgressBar.setSmoothProgressDrawableSectionsCount(1);

		mProgressBar.setSmoothProgressDrawableBackgroundDrawable(SmoothProgressBarUtils
				.generateDrawableWithColors(Defs.getProgressBarBackgroundColors(), 
						((SmoothProgressDrawable) mProgressBar
								.getIndeterminateDrawable()).getStrokeWidth()));

		mProgressBar.setSmoothProgressDrawableColors(Defs.getProgressBarColors());
		// Alpha 0 hides the bar but keeps its space in the layout; postStart and postDone switch
		// it.
		mProgressBar.setAlpha(0);
	}

	@Override
	public void settingRowPressed(int section, int row) {
		MyApp.settingmanager().playClick();
		// The section is ignored, and row 0 only plays the click.
		if (row == 2) {
			popUsrPwd();
		} else if (row == 1) {
			Defs.sendAuthEmail(SettingListActivity.this);
		}
	}

	public void popUsrPwd() {
		// Makes this activity the post listener before the current post is interrupted and the
		// credentials dialog opens.
		MyApp.postmanager().setPost(this);
		MyApp.postmanager().interupt();
		Intent i = new Intent(this, DialogActivity.class);
		i.putExtra("extramsgdialogtype", Defs.DIAGLOG_TYPE_USR_PWD_AUTH);
		startActivity(i);
	}

	@Override
	public void postDone(int postDoneTag) {
		mProgressBar.progressiveStop();
		mProgressBar.setAlpha(0);
		// Only the auth-done tag goes further; any other tag just stops and hides the bar.
		if (postDoneTag == Defs.POST_CODE_AUTH_DONE) { 
			// On success the auth file is saved, auth is applied and a new login starts, in that
			// order; the result dialog opens either way.
			if (MyApp.postmanager().getSuc() == true) {
				MyApp.authmanager().saveAuthFile();
				MyApp.authmanager().doAuth();
				MyApp.authmanager().newLogin();
			}
			Intent i = new Intent(this, DialogActivity.class);
			i.putExtra("extramsgdialogtype", Defs.DIAGLOG_TYPE_SHOW_AUTH_RESULT);
			startActivity(i);
		}
	}
	
	@Override
	public void postStart() {
		mProgressBar.progressiveStart();
		mProgressBar.setAlpha(1);
	}
}
