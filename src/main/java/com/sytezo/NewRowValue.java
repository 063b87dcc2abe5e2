/*
 * Shows a control's numeric value as one line of text, "label value unit", coloured with the
 * control's icon colour. The value comes only from observer notifications on the float result; the
 * row has no edit mode and no way to set the value. Registration happens during construction, is
 * undone on detach and is repeated on attach when valueObserver is null. ui formats mValue to the
 * configured precision, unless the control has a value-display dictionary, which replaces the
 * number with a looked-up string. A long press opens the control dialog unless the child lock is
 * on.
 */
package com.sytezo;

import ac.activity.BaseActivity;
import ac.common.ACSettingManager;
import ac.common.HomeSettingManager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.d3a.defs.Defs;
import com.d3a.defs.Relayout;
import com.sytezo.d3a.R;
import com.dd.plist.NSDictionary;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class NewRowValue extends LinearLayout {
	private Context mContext;

	private int mCtrlId;
	/**
	 * Last reported value; it stays 0 until the first non-null result arrives.
	 */
	private float mValue;

	/* common */
	private TextView mValueView;
	/**
	 * A value of 1 or 2 gives that many decimals; any other value, including the 0 set when
	 * parsing fails, shows a whole number.
	 */
	private int precision=0;

	private String mLabelString;
	private String mUnitString;

	/* observer */
	private Observer valueObserver;
	/**
	 * Non-null only while registered; unregister uses null to skip its work.
	 */
	private ArrayList<String> valueMsgArray;

	public NewRowValue(Context context) {
		this(context, null);
	}

	public NewRowValue(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NewRowValue(Context context, AttributeSet attrs, int ctrlId) {
		super(context, attrs);
		mCtrlId = ctrlId;
		mContext = context;

		LayoutInflater.from(context).inflate(R.layout.new_row_value, this);
		this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		afterInflate();
	}
	
	public void afterInflate() {
		LinearLayout rootBg = (LinearLayout) findViewById(R.id.rootBg);
		rootBg.setBackgroundColor(Color.parseColor(ACSettingManager.getPmng().getControlColor(mCtrlId)));

		RelativeLayout titlePlace = (RelativeLayout) findViewById(R.id.titleplace);
		Relayout.scaleView(titlePlace);
		NameRow nameRow = new NameRow(mContext);
		nameRow.settitlestring(ACSettingManager.getPmng().getControlFirstNameAtIndex(mCtrlId));
		nameRow.settitlecolor(Color.parseColor(ACSettingManager.getPmng().getControlNameColor(mCtrlId)));
		titlePlace.addView(nameRow);

		Button button = (Button) findViewById(R.id.button);
		button.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				longPressed();
				// Returns false, so the long press is not consumed by this listener.
				return false;
			}
		});
		Relayout.scaleView(button);

		try {
			// Any exception from parsing, such as a null or non-numeric string, leaves the
			// precision at 0.
			precision = Integer.parseInt(ACSettingManager.getPmng().getValueDisplayPrecisionStringWithControlIndex(mCtrlId));
		} catch (Exception e) {
			precision = 0;
		}

		mValueView = (TextView) findViewById(R.id.valuetext);
		mValueView.setTypeface(MyApp.currentTypeface());
		Relayout.scaleView(mValueView);

		new AniPress(button, mValueView, Defs.AniType.Scale105);

		mValue = 0;

		ui();

		// The observer is registered before the read request, so the result of the request is
		// received.
		registerObserver();
		readControlState();
	}

/* observing */

	private void valueGetNtf() {
		Defs.vlog("slider get ntf");
		// A null result leaves the display unchanged; a non-null result must be a Float or the
		// cast throws.
		Object o = ACSettingManager.getPmng().getControlResult(mCtrlId, "resultingFloatValueString");
		if (o != null) {
			float v = ((Float) o).floatValue();
			Defs.vlog("get: " + v);
			mValue = v;
			ui();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// On the first attach, valueObserver is already set from afterInflate; after a detach it
		// is null, and the observer is registered again.
		if (valueObserver == null) {
			registerObserver();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		unregister();
		super.onDetachedFromWindow();
	}

	/**
	 * Does nothing when no observer is registered. Unlike the switch row, this is called
	 * unconditionally.
	 */
	private void unregister() {
		if (valueMsgArray == null) {
			return;
		}
		for (String msg : valueMsgArray) {
			MyApp.observingservice().removeObserver(msg, valueObserver);
		}
		valueMsgArray = null;
		valueObserver = null;
	}

	private void registerObserver() {
		valueObserver = new Observer() {
			public void update(Observable observable, Object data) {
				valueGetNtf();
			}
		};
		valueMsgArray = ACSettingManager.getPmng().getObserverMsgNameArray(mCtrlId, "resultingFloatValueString");
		for (String msg : valueMsgArray) {
			MyApp.observingservice().addObserver(msg, valueObserver);
		}
		valueGetNtf();
	}

	private void readControlState() {
		ACSettingManager.getPmng().readControlState(mCtrlId, "resultingFloatValueString");
	}

	/**
	 * The label and unit strings are read again on every redraw.
	 */
	private void ui() {
		mLabelString = ACSettingManager.getPmng().getValueDisplayDescriptionStringWithControlIndex(mCtrlId);
		mUnitString = ACSettingManager.getPmng().getValueDisplayUnitStringWithControlIndex(mCtrlId);

		String f;
		if (precision == 1) {
			float t = 0.0f;
			// Rounds to one decimal before formatting; for example, 3.14159 becomes round(31.4159)
			// = 31, then 3.1, then "3.1". The format uses the default locale, so the decimal
			// separator can be a comma.
			t = Math.round(mValue * 10) / 10.0f;
			f = String.format("%.1f", t);
		} else if (precision == 2) {
			float t = 0.0f;
			t = Math.round(mValue * 100) / 100.0f;
			f = String.format("%.2f", t);
		} else {
			int t = 0;
			// Math.round(float) rounds half up; for example, 7.6 gives "8" and 2.5 gives "3".
			t = Math.round(mValue * 1) / 1;
			f = String.format("%d", t);
		}

		NSDictionary valueDisplayDict = ACSettingManager.getPmng().getControlValueDisplayDict(mCtrlId);

		if (valueDisplayDict != null) {
			// The lookup key is the value scaled by 255 and rounded: 0.5 gives 127.5, which
			// becomes 128 and the key "128". A missing key shows "NA" instead of the number.
			String searchKey = String.format("%d", Math.round(mValue * 255));

			boolean found = false;
			if (valueDisplayDict.objectForKey(searchKey) != null) {
				f = valueDisplayDict.objectForKey(searchKey).toString();
				found = true;
			}
			if (!found) {
				f = "NA";
			}
		}
		// With an empty label, the text is just "value unit", without a leading space.
		if (mLabelString.length() > 0) {
			mValueView.setText(String.format("%s %s %s", mLabelString, f, mUnitString));
		} else {
			mValueView.setText(String.format("%s %s", f, mUnitString));
		}
		mValueView.setTextColor(Color.parseColor(ACSettingManager.getPmng().getControlIconColor(mCtrlId)));
	}

	private void longPressed() {
		if (HomeSettingManager.isChildLockOn()) {
			((BaseActivity) mContext).showToast(R.string.childLockInf);
			return;
		}
		MyApp.settingmanager().playClick();
		Intent intent = new Intent(mContext, DialogActivity.class);
		intent.putExtra("extramsgdialogtype", Defs.DIAGLOG_TYPE_CONTROL_LONGCLICK);
		intent.putExtra("extramsgcontrolid", mCtrlId);
		mContext.startActivity(intent);
	}
}
