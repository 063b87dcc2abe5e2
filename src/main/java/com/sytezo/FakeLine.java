/*
 * Draws a horizontal dashed line through the middle of the view, using the view's height as the
 * stroke width so the dashes fill it from top to bottom. Dash and gap lengths come from design
 * units converted once in the constructor.
 */
package com.sytezo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.d3a.defs.Relayout;

public class FakeLine extends LinearLayout
{
	private Paint  paint = null;
	private int    color = 0xFF848484;
	
    private PathEffect effect = null;
    private float dp2,dp3;

    public FakeLine(Context context)
    {
        this( context, null);
    }
    public FakeLine(Context context, AttributeSet attrs)
    {
        super( context, attrs);

        LayoutParams  lp = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Giving the layout a background, even a transparent one, lets its onDraw run, which a
        // ViewGroup with no background skips.
        setBackgroundColor( 0);
        setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
        setLayoutParams( lp);
        
        paint = new Paint();
        paint.setStyle( Style.FILL);
        paint.setAntiAlias( true);
        dp2 = Relayout.cvtDesignDp(2);
        dp3 = Relayout.cvtDesignDp(3);
        // Dashes of 3 converted units alternate with gaps of 2, starting at phase 0.
        effect = new DashPathEffect(new float[] {dp3, dp2}, 0);

    }
 
    @Override
    protected void onDraw(Canvas canvas)
    {
        int   width  = getWidth();
        int   height = getHeight();

        paint.setStyle( Style.STROKE);
        paint.setStrokeWidth( height);
        paint.setPathEffect( effect); 
        paint.setColor( color);
        // Centring the stroke covers the full height: with height 6 the line runs at y 3 with
        // stroke width 6, spanning 0 to 6.
        float ry = (float)height/2;
        canvas.drawLine(0, ry, width, ry, paint);
    }
 
}
