/*
 * Draws one glyph from the app's icon typeface, centred in this layout, using a private Paint
 * instead of a child view. The constructor reads three styled attributes: color at index 0, the
 * icon code as a hex string at index 1, and the size at index 2. It turns the code into a glyph
 * string through setIcon and builds the Paint from the color and size. The setters change the
 * Paint or the string and then invalidate. onDraw measures the current string and places it at the
 * centre of the view's current size.
 */
package com.sytezo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.d3a.defs.QuickFile;
import com.d3a.defs.Relayout;
import com.sytezo.d3a.R;

public class IconText extends LinearLayout {
	/**
	 * Icon codes written as bare hexadecimal digits, unlike the 0x-prefixed default tag used in
	 * the constructor.
	 */
	public static final String YES = "e616";
	public static final String BACK = "e635";
	public static final String NO = "e62e";
	public static final String TIMER = "e6d5";
	public static final String EDIT = "e629";
	public static final String ADD = "e6bc";

	/**
	 * Size read from styled attribute index 2, or -1 when it is unset or reading fails; it is then
	 * scaled into the Paint's text size.
	 */
	private int mIconWidth;
	private Paint paint = null;
	private String string = "";
	/**
	 * Vertical extent of the font, computed once in the constructor; onDraw uses it to place the
	 * baseline.
	 */
	private float textheight = 0;

	public IconText(Context context) {
		this(context, null);
	}

	public IconText(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconText, 0, 0);
		String tag = "0xe600";
		int color = getResources().getColor(R.color.homeActivityIndicatorNotChooseColor);
		// If any read throws, the attributes read before the failure are kept, and the width falls
		// back to -1.
		try {
			tag = a.getString(1);
			mIconWidth = a.getDimensionPixelSize(2, -1);
			color = a.getColor(0, color);
		} catch (Exception e) {
			e.printStackTrace();
			mIconWidth = -1;
		} finally {
			a.recycle();    // 千万注意要回收啊 !!!
		}
		// This runs before the Paint exists, which is fine because setIcon only replaces the
		// string and invalidates.
		setIcon(QuickFile.cvtHexStringToInt(tag));
		
	 	LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	    // Giving the layout a transparent background drawable lets Android call onDraw for this
	    // ViewGroup, which it otherwise skips.
	    setBackgroundColor(0);
	 	setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
	    
	    setLayoutParams(p);
	    
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(Relayout.scaleDesignIcon(mIconWidth));
		paint.setStyle(Paint.Style.FILL);
		paint.setTypeface(MyApp.dctypeface());
		
		{
			paint.setColor(color);
			FontMetrics fm = paint.getFontMetrics(); 
			// fm.top is negative and fm.bottom is positive, so with top=-40 and bottom=10 this
			// gives 30. In a view 100 tall, onDraw puts the baseline at 65, so the font box spans
			// 25 to 75 and is centred.
			textheight = -fm.top - fm.bottom;
		}
		
		setBackgroundColor(0);
	}
	
	public void setIcon(int tag) {
		// -1 clears the string, so onDraw draws nothing.
		if (tag == -1) {
			string = "";
		} else {
			string = MyApp.dcicon(tag);
		}
		invalidate();
	}
	
	public void setColor(int color) { 
		paint.setColor(color);
		invalidate();
	}
	
	public void setBold() {
		paint.setFakeBoldText(true);
		invalidate();
	}
	
	public void setShader(Shader shader) { 
		paint.setShader(shader);
		invalidate();
	}
	
	public void setShadow() {
		paint.setShadowLayer(1, 0, 2, Color.BLACK);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		invalidate();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		float viewWidth = (float) getWidth();
		float viewHeight = (float) getHeight();
		
		// 绘制图标。
		float textwidth = paint.measureText(string);
		// x is half the view width minus half the measured text width. y is the baseline, set half
		// of textheight below the vertical centre.
		canvas.drawText(string, (float) (viewWidth/2.0)-(float)(textwidth/2.0), (float) (viewHeight/2.0)+(float)(textheight/2.0), paint);
	}
}
