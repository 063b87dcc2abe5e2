/*
 * A LinearLayout that inflates one Button and paints its own centered glyph or text label in
 * onDraw. Its icon string and color are looked up by control id and button index. A tap does one
 * of three things. In icon-editing mode it opens the icon dialog. In scene-editing mode it toggles
 * a selected flag that is saved to the scene manager as "1" or "0". Otherwise it sends the button
 * press through the settings manager. refreshIcon and readEditingState set iconColor, and onDraw
 * reads it.
 */
package com.sytezo;

import ac.common.ACSettingManager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.d3a.defs.Defs;
import com.d3a.defs.Relayout;
import com.sytezo.d3a.R;

public class MButtonSingleNew extends LinearLayout {
	
	private	Button	mButton;
	private	int	mCtrlId;
	private	int	mIndex;
	private 	Context mContext;
	/**
	 * mEditing is fixed at construction and picks scene-editing mode; selected is only meaningful
	 * in that mode.
	 */
	private 	boolean mEditing, selected;
	private	boolean	mButtonEditing = false;
	/**
	 * dp10 is the corner radius of the editing background and dp2 its shadow offset, both
	 * converted once from design units.
	 */
	private	float	dp10, dp2;
	private	float		textheight = 0.0f;
	/**
	 * A value starting with "_label_" is drawn as plain text; any other value is an icon name
	 * resolved through MyApp.dcicon.
	 */
	private	String	iconString = "";
	private	int		iconColor = 0xff848484;
	private	Paint	paint = null;


	public MButtonSingleNew(Context context) 	{
		this(context, null);
	}

	public MButtonSingleNew(Context context, AttributeSet attrs) 	{
		this(context, attrs, 0, 0, false);
	}

	/**
	 * ctrl_id and idx key every settings and scene lookup, so two views with the same pair read
	 * and write the same stored data.
	 */
	public MButtonSingleNew(Context context, AttributeSet attrs, int ctrl_id, int idx, boolean edit) 	{
		super(context, attrs);

		mCtrlId = ctrl_id;
		mIndex = idx;
		
		mContext = context;
		mEditing = edit;
		selected = false;
		
		LayoutInflater.from(context).inflate(R.layout.m_button_single_new, this);
		
		this.setLayoutParams(new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setBackgroundColor(0x00000000);
		// A software layer lets Paint.setShadowLayer render under hardware acceleration, which
		// onDraw relies on for its shadows.
		setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
		dp10 = Relayout.cvtDesignDp(10);
		dp2 = Relayout.cvtDesignDp(2);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTypeface(MyApp.dctypeface());
		paint.setStyle(Paint.Style.FILL);
		
		// This must follow the inflate call, because afterInflate looks up R.id.button in the
		// inflated layout.
		afterInflate();
	}

	public void setEditingButton(boolean button) {
		mButtonEditing = button;
		invalidate();
	}
	
	public void refreshIcon() {
		// In editing mode the stored color is ignored and the color reflects selection instead;
		// otherwise Color.parseColor throws IllegalArgumentException if the stored string is not a
		// valid color.
		iconString = ACSettingManager.getPmng().getButtonIconForMButton(mCtrlId, mIndex);
		if (mEditing) {
			iconColor = Defs.selectedColor(selected);
		} else {
			iconColor = Color.parseColor(ACSettingManager.getPmng().getButtonColorForMButton(mCtrlId, mIndex));
		}
		invalidate();
	}

	
	public void afterInflate() {
		mButton = (Button) this.findViewById(R.id.button);
		mButton.setTypeface(MyApp.dctypeface());
		Relayout.scaleView(mButton);
		
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				buttonPressed();
			}
		};
		
		mButton.setOnClickListener(listener);
		new AniPress(mButton, this, Defs.AniType.Scale105);
		
		// Order matters: refreshIcon colors with selected still false, then readEditingState loads
		// the saved selection and recolors in editing mode.
		refreshIcon();
		readEditingState();
	}

	
	private void readEditingState() {
		
		if(mEditing) {
			String str = MyApp.scenemanager().getControlValue(mCtrlId, "" + mIndex);
			
			selected = false;
			// Only the exact string "1" selects. Null, "", "0" or anything else leaves the button
			// unselected.
			if(str != null && str.length() != 0 && str.equals("1")) selected = true;
			iconColor = Defs.selectedColor(selected);
			invalidate();
		}
		
	}
	
	
	
	private	void	editicon() {
		Intent i;
        i = new Intent(mContext, DialogActivity.class);
        i.putExtra("extramsgdialogtype", Defs.DIAGLOG_TYPE_EDIT_ICON_MBUTTON);
        i.putExtra("extramsgcontrolid", mCtrlId);
        i.putExtra("extramsgbuttonid", mIndex);
        mContext.startActivity(i);
	}
	
	
	/**
	 * mButtonEditing wins over mEditing, so a view in both modes opens the icon editor instead of
	 * toggling.
	 */
	private	void	buttonPressed() {
		
		MyApp.settingmanager().playClick();
		if(mButtonEditing) {
			editicon();
		} else if(mEditing) {
			selected = !selected;
			iconColor = Defs.selectedColor(selected);
			invalidate();
			// The value written here is what readEditingState reads back when the view is next
			// built.
			MyApp.scenemanager().setControlValue(mCtrlId, "" + mIndex, selected ? "1" : "0");
		} else	{
			ACSettingManager.getPmng().sendNewButton(mCtrlId, mIndex, false);
		}
		
	}

	
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = getWidth();
		float height = getHeight();
		float bwidth = width / 2, bheight = height / 2;
		String str;
		
		if(mButtonEditing) {
			paint.setColor(0xffffffff);
			// The shadow color is fully transparent, so the white editing background is drawn
			// without a visible shadow.
			paint.setShadowLayer(dp2, dp2, dp2, 0x00000000);
			canvas.drawRoundRect(new RectF(0, 0, width, height), dp10, dp10, paint);
		}
		paint.setColor(iconColor);
		paint.setShadowLayer(2, 2, 2, 0x4c848484);
		if(iconString.startsWith("_label_"))
		{
			// it is a label
			str = iconString.substring("_label_".length());
			paint.setTypeface(MyApp.currentTypeface());
			paint.setTextSize(Relayout.cvtDesignDp(30));
		}
		else
		{
			// it is a button
			paint.setTypeface(MyApp.dctypeface());
			paint.setTextSize(Relayout.cvtDesignDp(84));
			str = MyApp.dcicon(iconString);
		}
		Paint.FontMetrics fm = paint.getFontMetrics();
		// top is negative and bottom positive. For example, top -80 and bottom 20 give 60, and the
		// baseline lands 30 below center so the glyph sits vertically centered.
		textheight = -fm.bottom - fm.top;
		// Subtracting half the measured width centers the text horizontally. For example, a
		// 100-wide string in a 300-wide view starts at x 100.
		canvas.drawText(str, bwidth - paint.measureText(str) / 2, bheight + textheight / 2, paint);
	}

}
