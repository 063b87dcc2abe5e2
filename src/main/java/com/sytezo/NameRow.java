/*
 * Draws a row with a dashed line across its top and bottom edges, inset by dp20 on each side, and
 * a single-line title between them, cut with a trailing ellipsis when it is too wide. The
 * constructor builds both paints and converts the design sizes to pixels once. The two setters
 * store the title or its colour and call invalidate, so the next onDraw repaints with the new
 * value.
 */
package com.sytezo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.PathEffect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.d3a.defs.Relayout;

public class NameRow extends LinearLayout {

    private Paint paint = null;
    private TextPaint textPaint = null;
    private float textheight = 0;
    private float dp20;
    private float dp1;
    private float dp2;
    private float dp3;

    private int color = 0xffC8C8C8;
    private int titlecolor = 0xff4B4B4B;
    private PathEffect effect = null;
    private String title = "nihao";

    public NameRow(Context context) {
        this(context, null);
    }

    public NameRow(Context context, AttributeSet attrs) {
        super(context, attrs);       
        LayoutParams mRootParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // A background has to be set for the framework to call onDraw on this ViewGroup, which
        // otherwise skips drawing its own content.
        setBackgroundColor(Color.TRANSPARENT);           
        setLayerType(View.LAYER_TYPE_SOFTWARE, paint); 
        setLayoutParams(mRootParams);   
        
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setTypeface(MyApp.currentTypeface());
        paint.setTextSize(Relayout.cvtDesignDp(24));
        FontMetrics fm = paint.getFontMetrics();
        textheight = fm.bottom - fm.top - 2*fm.bottom;
        
        textPaint = new TextPaint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(MyApp.currentTypeface());
        textPaint.setTextSize(Relayout.cvtDesignDp(24));
        FontMetrics fm1 = textPaint.getFontMetrics();
        // This is the baseline offset used to centre the text: with top -28 and bottom 7,
        // textheight is 21, so onDraw puts the baseline at height/2 + 10.5.
        textheight = -fm1.bottom -fm1.top ;
        
        dp1 =  Relayout.cvtDesignDp(1);  
        dp2 =  Relayout.cvtDesignDp(2); 
        dp3 =  Relayout.cvtDesignDp(3); 
        dp20 = Relayout.cvtDesignDp(20);
        paint.setStrokeWidth(dp2);        
        // The dash pattern draws dp3, leaves a gap of dp2, and repeats along each line.
        effect = new DashPathEffect(new float[]{dp3,dp2}, 0);             
    }  

    public void settitlestring(String s) {
        title = s;
        invalidate();
    }
    
    public void settitlecolor(int c) {
        titlecolor = c;
        invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        paint.setStyle(Paint.Style.STROKE);

        paint.setPathEffect(effect);
        paint.setColor(color);
        // Each line sits dp1 inside the edge, half the dp2 stroke width, so the whole stroke lies
        // within the view.
        canvas.drawLine(dp20, dp1, width - dp20, dp1, paint);       
        canvas.drawLine(dp20, height - dp1, width - dp20, height - dp1, paint); 
        
        paint.setStyle(Paint.Style.FILL);
        textPaint.setColor(titlecolor);
        // The room for the text is the width minus both insets: at a width of 400 with dp20 of 40,
        // the title is cut to fit 320 pixels.
        String s = TextUtils.ellipsize(title, textPaint, width-dp20*2,  TextUtils.TruncateAt.END).toString();  
        canvas.drawText(s, dp20, height/2 + textheight/2,textPaint);
    }
}
