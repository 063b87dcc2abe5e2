/*
 * A section header view that inflates its layout into itself, scales its children, and fills its
 * title and icon from Settings for the section it was given. Only section 2 shows the button and
 * the lock icon, and ui() can be called again to refresh the texts.
 */
package com.sytezo;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.d3a.defs.Defs;
import com.d3a.defs.Icons;
import com.d3a.defs.Relayout;
import com.d3a.defs.Settings;
import com.sytezo.d3a.R;

public class SettingHeader extends LinearLayout {

	/**
	 * Used for both the Settings lookups and the section-2 visibility rule; the two shorter
	 * constructors pass 0.
	 */
	private int mSection;
	private Context mContext;

	private RelativeLayout root;

	private TextView mTitleView;
	private IconText mIconView;
	private IconText mLockIcon;
	private Button mButton;

	public SettingHeader(Context context) {
		this(context, null);
	}

	public SettingHeader(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SettingHeader(Context context, AttributeSet attrs, int section) {
		super(context, attrs);
		mSection = section;
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.setting_header, this);
		// Called by hand because inflating into this view does not trigger its own
		// onFinishInflate; it binds the children that ui() needs.
		onFinishInflate();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		root = (RelativeLayout) findViewById(R.id.rootbg);
		Relayout.scaleView(root);

		mTitleView = (TextView) findViewById(R.id.titleview);
		mTitleView.setTypeface(MyApp.currentTypeface());
		mTitleView.setTextColor(Color.parseColor("#b24b4b4b"));
		Relayout.scaleView(mTitleView);
		
		mIconView = (IconText) findViewById(R.id.icontext);
		mIconView.setColor(Color.parseColor("#b24b4b4b"));
		Relayout.scaleView(mIconView);
		


		mLockIcon = (IconText) findViewById(R.id.lockicon); 
		Relayout.scaleView(mLockIcon);

		mButton = (Button) findViewById(R.id.button);
		new AniPress(mButton, mLockIcon, Defs.AniType.Scale105);
		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buttonPressed();
			}
		});

		if (mSection == 2) {
			mButton.setVisibility(View.VISIBLE);
		} else {
			mButton.setVisibility(View.GONE);
		}

		if (mSection == 2) {  
			mLockIcon.setVisibility(View.VISIBLE);
		} else {
			mLockIcon.setVisibility(View.GONE);
		} 
		ui();
	}

	private void buttonPressed() {
		// The press only plays the click sound.
		MyApp.settingmanager().playClick();
	}

	public void ui() { 
		mTitleView.setText(Settings.settingHeaderText(mSection));

		mIconView.setIcon(Settings.settingHeaderIcon(mSection));

		// The lock icon always gets the unlock glyph, whatever the section.
		mLockIcon.setIcon(Icons.APP_UNLOCK);
		mLockIcon.setColor(Color.parseColor("#4b4b4b"));
	}
}
