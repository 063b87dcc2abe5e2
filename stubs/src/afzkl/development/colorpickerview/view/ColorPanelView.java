// Stand-in for the ColorPickerView library (afzkl.development.colorpickerview): a colour swatch
// with a thin grey frame.
package afzkl.development.colorpickerview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ColorPanelView extends View {

    private final Paint mPaint = new Paint();
    private final float mBorder;
    private int mColor = Color.BLACK;

    public ColorPanelView(Context context) {
        this(context, null);
    }

    public ColorPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBorder = context.getResources().getDisplayMetrics().density;
    }

    public void setColor(int color) {
        mColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setColor(Color.GRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        // Unlike the library's panel, no checkerboard is drawn under the colour, so a translucent
        // colour blends with the grey fill.
        mPaint.setColor(mColor);
        canvas.drawRect(mBorder, mBorder, getWidth() - mBorder, getHeight() - mBorder, mPaint);
    }
}
