/*
 * Draws the same centered pill button face with an icon or label over it, on top of an inflated
 * Button that handles clicks. At construction, the icon and its color are read from the settings
 * store for the control id and index. In editing mode, a click flips a toggled flag, recolors the
 * icon and writes "1" or "0" to the scene manager under that id and index, and readEditingState
 * restores that flag when the view is built. Outside editing mode, a click is passed to the
 * settings store as a button press instead.
 */
package com.d3a.draw;

import ac.common.ACSettingManager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.d3a.defs.Defs;
import com.d3a.defs.Relayout;
import com.sytezo.AniPress;
import com.sytezo.MyApp;
import com.sytezo.d3a.R;

public class DrawCustomButtonSingle extends LinearLayout
{
	private Paint paint			= null;

	private int color_in_top   	= 0xffe0e0e0;
	private int color_in_bottom	= 0xffe8e8e8;
	private int color_out_top  	= 0xfff5f5f5;
	private int color_out_bottom= 0xffebebeb;
	private int color_stroke   	= 0xffc8c8c8;
	private int color_icon 		= 0xff4b4b4b;

	private LinearGradient linearGradient1		= null;			
	
	private int color_bg 		= 0xffff004e;
	private LinearGradient linearGradient2		= null;			

	private float textheight					= 0;
	private String	iconStr						 = "";
	private Button mButton;
	private int mCtrlId;
	private int mIndex;
	private boolean mEditing;
	
	public DrawCustomButtonSingle(Context context) 
	{
		this(context, null);
	}

	public DrawCustomButtonSingle(Context context, AttributeSet attrs) 
	{
		// Defaults to control id 0, index 0, not editing, and no touch view.
		this(context, attrs, 0, 0, false, null);
	}

	public DrawCustomButtonSingle(Context context, AttributeSet attrs, int ctrlId, int index, boolean editing, View touch) 
	{
		super(context, attrs);
		
		mCtrlId = ctrlId;
		mIndex = index;
		mEditing = editing;

		LayoutParams llayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.setBackgroundColor(0x00000000);
		this.setLayerType(LinearLayout.LAYER_TYPE_SOFTWARE, paint);
		this.setLayoutParams(llayout);			

		// Inflates the layout with this view as parent. The Button found below takes clicks and
		// the press animation, while onDraw here paints the pill face.
		LayoutInflater.from(context).inflate(R.layout.custom_button_single, this);
		
		mButton = (Button) findViewById(R.id.button);
		
		mButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				buttonPressed();
			}
		});
		// Attaches a Scale105 press animation to the button, using the touch view passed to the
		// constructor.
		new AniPress(mButton, touch, Defs.AniType.Scale105);
		
		paint  = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setTypeface(MyApp.dctypeface());
		paint.setTextSize(Relayout.cvtDesignDp(40));
		Paint.FontMetrics fm = paint.getFontMetrics();
		textheight = -fm.bottom - fm.top;
		
		dp80 = Relayout.cvtDesignDpFloat(80);
		dp54 = Relayout.cvtDesignDpFloat(54);
		dp50 = Relayout.cvtDesignDpFloat(50);
		dp44 = Relayout.cvtDesignDpFloat(44);
		dp5 = Relayout.cvtDesignDpFloat(5);
		dp2 = Relayout.cvtDesignDpFloat(2);

		linearGradient1 = new LinearGradient(dp80/2,dp2,    dp80/2,(dp54-dp2), color_out_top, color_out_bottom, Shader.TileMode.CLAMP);     
		linearGradient2 = new LinearGradient(dp80/2,dp5,dp80/2,(dp54-dp5),   color_in_top, color_in_bottom, Shader.TileMode.CLAMP);     

		iconStr = ACSettingManager.getPmng().getButtonIconForMButton(mCtrlId, mIndex);
		String colorStr = ACSettingManager.getPmng().getButtonColorForMButton(mCtrlId, mIndex);
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse, which
		// aborts construction.
		int color = Color.parseColor(colorStr);
		color_icon = color;

		// Runs after the stored color is applied, so in editing mode the selected or unselected
		// color from Defs replaces it.
		readEditingState();
	}

	public void setIcon(String _iconStr)
	{
		iconStr = _iconStr;
		invalidate();
	}

	public void setBgColor(int _color)
	{
		color_bg =  _color;
		invalidate();
	}

	public void setColor(int _color)
	{
		color_icon =  _color;
		invalidate();
	}
	
	private float offsetX;
	
	private float offsetY;

	private boolean toggled;
	
	private void buttonPressed() 
	{
		MyApp.settingmanager().playClick();
		
		if (mEditing)
		{
			// The flag, icon color, redraw and stored value change together, so the stored "1"/"0"
			// stays in step with what is shown.
			toggled = !toggled;
			color_icon = Defs.selectedColorNew(toggled);			
			invalidate();
			MyApp.scenemanager().setControlValue(mCtrlId, "" + mIndex, toggled ? "1" : "0");
		}
		else
		{
			ACSettingManager.getPmng().sendNewButton(mCtrlId, mIndex, false);
		}
	}

	private void readEditingState()
	{
		if (mEditing)
		{
			String value = MyApp.scenemanager().getControlValue(mCtrlId, "" + mIndex);
			toggled = false;
			// Only the exact string "1" counts as on. Null, empty or any other value leaves
			// toggled false.
			if (value != null && value.length() != 0 && value.equals("1"))
			{
				toggled = true;
			}
			
			color_icon = Defs.selectedColorNew(toggled);			
			invalidate();
		}
	}
	
	private float dp80;
	private float dp54;
	private float dp50;
	private float dp44;
	private float dp5;
	private float dp2;

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) 
	{		
		// color_bg fills the inner pill as a solid color only while editing and toggled. Otherwise
		// the inner pill is the gray gradient, so setBgColor shows nothing outside that state.
		linearGradient2 = new LinearGradient(dp80/2,dp5,dp80/2,(dp54-dp5),   mEditing && toggled?color_bg:color_in_top, mEditing && toggled?color_bg:color_in_bottom,   Shader.TileMode.CLAMP);     
		
		float w = getWidth();
		float h = getHeight();
		
		float centerX = w/2;
		float centerY = h/2;
		
		// With h 120 and dp54 54, offsetY is 33 and endY is 87, so the pill sits vertically
		// centered.
		offsetX = (w-dp80)/2;
		offsetY = (h-dp54)/2;
		
		float endX = w - offsetX;
		float endY = h - offsetY;
		
		float r = dp54 / 2;

		paint.setColor(color_stroke);
		paint.setShader(null);
		paint.setShadowLayer(2, 0, 2, 0xffc8c8c8);
		canvas.drawRoundRect(new RectF(offsetX + 0, offsetY + 0, endX, endY), r, r, paint);
		paint.setShadowLayer(0, 0, 0, 0);
		paint.setShader(linearGradient1); 
		float r2 = dp50 / 2;
		canvas.drawRoundRect(new RectF(offsetX + dp2, offsetY + dp2, endX - dp2, endY - dp2), r2, r2, paint);					
		paint.setShader(linearGradient2); 
		float r3 = dp44 / 2;
		canvas.drawRoundRect(new RectF(offsetX + dp5, offsetY + dp5, endX - dp5, endY - dp5), r3, r3, paint);					
		
		paint.setColor(color_icon);
		// The shader is cleared so the glyph or label is drawn in flat color_icon, not the inner
		// gradient.
		paint.setShader(null);
		
		// icons prefixed with "_label_" are drawn as plain text instead of an icon glyph
		String outstr = null;
		if (iconStr.startsWith("_label_"))
		{
			outstr = iconStr.substring("_label_".length());
			paint.setTypeface(MyApp.currentTypeface());
			paint.setTextSize(Relayout.cvtDesignDp(20));
		}
		else
		{						
			paint.setTypeface(MyApp.dctypeface());
			outstr = MyApp.dcicon(iconStr);
			paint.setTextSize(Relayout.cvtDesignDp(40));
		}
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Recomputed because the typeface and size just changed, and the baseline depends on the
		// current metrics.
		textheight = -fm.bottom - fm.top;

		float textwidth = paint.measureText(outstr);
		canvas.drawText(outstr, centerX - textwidth/2, centerY + textheight/2, paint);
	}
}
