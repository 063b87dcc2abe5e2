/*
 * Draws a pill-shaped button inside a transparent LinearLayout: a grey outline, two inset vertical
 * gradients and centered text. The text is an icon glyph from MyApp.dcicon, or, when iconStr
 * starts with "_label_", the rest of the string in the current typeface at half the size. All
 * sizes are design dp values scaled by 0.6 and fixed in the constructor.
 */
package com.sytezo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.d3a.defs.Relayout;

public class CustomButtonSmall extends LinearLayout {

	private Paint paint = null;
    private int color_stroke=0xffc8c8c8;
	private int color_out_top=0xfff5f5f5;
	private int color_out_bottom=0xffebebeb;
	private int color_in_top=0xffe0e0e0;
    private int color_in_bottom=0xffe8e8e8;
    private int color_icon=0xff4b4b4b;
    private LinearGradient linearGradient1 = null,linearGradient2 = null;
    private float textheight=0;
    private String iconStr="";
    /**
     * Each field is the named design size times 0.6; for example, dp54 is
     * Relayout.cvtDesignDpFloat(54)*0.6.
     */
    private float dp80,dp54,dp50,dp44,dp5,dp2;
    
	public void setIcon(String str){
		iconStr=str;
		invalidate();
	}
	
    public void setColor(int color) {
        this.color_icon = color;
        invalidate();
    }

    public CustomButtonSmall(Context context) {
        this(context, null);
    }

    public CustomButtonSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setBackgroundColor(0x0);
        // paint is still null at this point, so the software layer gets no layer paint.
        setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
        setLayoutParams(params);
        
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setTypeface(MyApp.dctypeface());
        paint.setTextSize(Relayout.cvtDesignDp(40)*0.6f);
        Paint.FontMetrics fm=paint.getFontMetrics();
        // top is negative, so this is the ascent above the baseline minus the descent below it;
        // onDraw recomputes it per draw.
        textheight=-fm.bottom-fm.top;
        
        dp80=Relayout.cvtDesignDpFloat(80)*0.6f;
        dp54=Relayout.cvtDesignDpFloat(54)*0.6f;
        dp50=Relayout.cvtDesignDpFloat(50)*0.6f;
        dp44=Relayout.cvtDesignDpFloat(44)*0.6f;
        dp5=Relayout.cvtDesignDpFloat(5)*0.6f;
        dp2=Relayout.cvtDesignDpFloat(2)*0.6f;
        // Both gradients are built once at a fixed vertical span based on a 54-unit height and do
        // not follow the actual view size. CLAMP extends the end colors beyond that span.
        linearGradient1=new LinearGradient(dp80/2.0f,dp2, dp80/2.0f,dp54-dp2, color_out_top, color_out_bottom, Shader.TileMode.CLAMP);
        linearGradient2=new LinearGradient(dp80/2.0f,dp5, dp80/2.0f,dp54-dp5,  color_in_top,  color_in_bottom, Shader.TileMode.CLAMP);
    }

    @Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		float width=getWidth();
		float height=getHeight();
		float cx=width/2.0f;
		float cy=height/2.0f;
		// Half of the 54-unit height, so a view that tall gets fully rounded ends.
		float radius=dp54/2.0f;

		/*outside stroke*/
        paint.setColor(color_stroke);
        paint.setShader(null);
		canvas.drawRoundRect(new RectF(0, 0, width,height), radius, radius, paint);
		
		/*outside*/
        paint.setShader(linearGradient1);
        // Inset by dp2 on each side, with radius dp50/2, since 54 minus 2×2 is 50.
        canvas.drawRoundRect(new RectF(dp2, dp2, width-dp2,height-dp2), dp50/2.0f, dp50/2.0f, paint);

        /*inside*/
        paint.setShader(linearGradient2);
        // Inset by dp5 on each side, with radius dp44/2, since 54 minus 2×5 is 44.
        canvas.drawRoundRect(new RectF(dp5, dp5, width-dp5,height-dp5), dp44/2.0f, dp44/2.0f, paint);
        
        /*text*/
        paint.setColor(color_icon);
        paint.setShader(null);
        String str;
        if(iconStr.startsWith("_label_")){				//label: drop the "_label_" prefix, draw with the current typeface at a smaller size
        	// For "_label_OK" this leaves "OK".
        	str=iconStr.substring("_label_".length());
        	paint.setTypeface(MyApp.currentTypeface());
            paint.setTextSize(Relayout.cvtDesignDp(20)*0.6f);
        }else{									//icon
        	paint.setTypeface(MyApp.dctypeface());
        	str=MyApp.dcicon(iconStr);
            paint.setTextSize(Relayout.cvtDesignDp(40)*0.6f);
        }
		// Recomputed because the branch above changed the typeface and size.
		Paint.FontMetrics fm=paint.getFontMetrics();
		textheight=-fm.bottom-fm.top;

        // The text is centered horizontally by half its measured width. With top=-20 and bottom=4,
        // textheight is 16, so the baseline sits at cy+8 and the glyph box spans cy-12 to cy+12.
        canvas.drawText(str, cx-paint.measureText(str)/2.0f, cy+textheight/2.0f, paint);
	}
}
