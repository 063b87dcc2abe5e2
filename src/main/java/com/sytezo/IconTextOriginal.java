/*
 * Shows an icon glyph in a TextView inflated from icon_text and looks up by id. It delegates
 * color, bold, shader and shadow to that TextView or its TextPaint. The constructor reads only the
 * size attribute at index 2, inflates the layout, then sets the icon typeface, a default icon code
 * and the scaled size.
 */
package com.sytezo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.d3a.defs.Relayout;
import com.sytezo.d3a.R;

public class IconTextOriginal extends LinearLayout {

    private TextView mIconView;
    private int mIconWidth;

    public IconTextOriginal(Context context) {
        this(context, null);
    }

    public IconTextOriginal(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconText,
                0, 0);
        // Defaults to -1 when the attribute is absent, and is passed to Relayout.scaleBuiltInIcon
        // in toInflate.
        mIconWidth = a.getDimensionPixelSize(2, -1);
        a.recycle();    // 千万注意要回收啊 !!!

        LayoutInflater.from(context).inflate(R.layout.icon_text, this);

        // Must follow inflate, because toInflate finds the TextView among the children just added.
        toInflate();
    }

    public void setIcon(int tag) {
		// -1 empties the text; any other code is mapped to its glyph string.
		if (tag == -1) {
			mIconView.setText("");
		} else {
			mIconView.setText(MyApp.dcicon(tag));
		}
    }
    
    public void setColor(int color) { 
		mIconView.setTextColor(color);
    }
    
    public void setBold() {
		TextPaint editPaint = mIconView.getPaint();
		editPaint.setFakeBoldText(true);
    }
    
    public void setShader(Shader shader) { 
		TextPaint editPaint = mIconView.getPaint();
		editPaint.setShader(shader);
		// Changing the TextPaint directly does not redraw the TextView by itself, so this call
		// forces one.
		mIconView.invalidate();
    }
    
    public void setShadow() {
    	mIconView.setShadowLayer(1, 0, 2, Color.BLACK);
    }
    
	private void toInflate() {
        mIconView = (TextView) findViewById(R.id.iconviewtext);

		mIconView.setTypeface(MyApp.dctypeface());
		mIconView.setText(MyApp.dcicon(0xe622));
		Relayout.scaleBuiltInIcon(mIconView, mIconWidth);
	}
}
