// Stand-in for the ColorPickerView library (afzkl.development.colorpickerview): a colour picker
// with a saturation/value square, a hue bar and an optional alpha bar; a touch picks the colour
// and the listener is told.
package afzkl.development.colorpickerview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Unlike the library's picker, this stub draws no borders around the panels, no checkerboard under
 * the alpha bar and no alpha-bar text. It handles no trackball events, so only touch moves the
 * trackers. It also has no setters for border colour, tracker colour or alpha text.
 */
public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private static final int PANEL_NONE = 0;
    private static final int PANEL_SAT_VAL = 1;
    private static final int PANEL_HUE = 2;
    private static final int PANEL_ALPHA = 3;

    private final float mOffset;
    private final float mBarSize;
    private final float mSpacing;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTrackerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mColor = Color.WHITE;
    private final float[] mHsv = new float[3];
    private boolean mAlphaVisible;
    private int mTouchPanel = PANEL_NONE;
    private OnColorChangedListener mListener;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mOffset = 6 * density;
        mBarSize = 30 * density;
        mSpacing = 10 * density;
        mTrackerPaint.setStyle(Paint.Style.STROKE);
        mTrackerPaint.setStrokeWidth(2 * density);
        Color.colorToHSV(mColor, mHsv);
    }

    public void setAlphaSliderVisible(boolean visible) {
        mAlphaVisible = visible;
        requestLayout();
        invalidate();
    }

    /** The margin kept around the panels, so that views beside this one can line up with them. */
    public float getDrawingOffset() {
        return mOffset;
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        setColor(color, false);
    }

    public void setColor(int color, boolean callback) {
        mColor = color;
        Color.colorToHSV(color, mHsv);
        invalidate();
        if (callback && mListener != null) {
            mListener.onColorChanged(mColor);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The square is as wide as the space left of the hue bar; the alpha bar sits below it.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        float square = width - 2 * mOffset - mSpacing - mBarSize;
        float height = square + 2 * mOffset + (mAlphaVisible ? mSpacing + mBarSize : 0);
        setMeasuredDimension(width, resolveSize(Math.round(height), heightMeasureSpec));
    }

    private RectF satValRect() {
        float bottom = getHeight() - mOffset - (mAlphaVisible ? mSpacing + mBarSize : 0);
        return new RectF(mOffset, mOffset, getWidth() - mOffset - mSpacing - mBarSize, bottom);
    }

    private RectF hueRect() {
        RectF sv = satValRect();
        return new RectF(getWidth() - mOffset - mBarSize, sv.top, getWidth() - mOffset, sv.bottom);
    }

    private RectF alphaRect() {
        return new RectF(mOffset, getHeight() - mOffset - mBarSize, getWidth() - mOffset, getHeight() - mOffset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF sv = satValRect();
        int pureHue = Color.HSVToColor(new float[] {mHsv[0], 1f, 1f});
        mPaint.setShader(new LinearGradient(sv.left, 0, sv.right, 0, Color.WHITE, pureHue, Shader.TileMode.CLAMP));
        canvas.drawRect(sv, mPaint);
        mPaint.setShader(new LinearGradient(0, sv.top, 0, sv.bottom, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
        canvas.drawRect(sv, mPaint);
        float x = sv.left + mHsv[1] * sv.width();
        float y = sv.top + (1f - mHsv[2]) * sv.height();
        mTrackerPaint.setColor(mHsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(x, y, mOffset, mTrackerPaint);

        RectF hue = hueRect();
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[] {360f - i * 60f, 1f, 1f});
        }
        mPaint.setShader(new LinearGradient(0, hue.top, 0, hue.bottom, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(hue, mPaint);
        float hy = hue.top + (1f - mHsv[0] / 360f) * hue.height();
        mTrackerPaint.setColor(Color.BLACK);
        canvas.drawRect(hue.left, hy - 2, hue.right, hy + 2, mTrackerPaint);

        if (mAlphaVisible) {
            RectF alpha = alphaRect();
            int opaque = mColor | 0xff000000;
            mPaint.setShader(new LinearGradient(alpha.left, 0, alpha.right, 0, opaque, opaque & 0x00ffffff, Shader.TileMode.CLAMP));
            canvas.drawRect(alpha, mPaint);
            float ax = alpha.left + (1f - Color.alpha(mColor) / 255f) * alpha.width();
            canvas.drawRect(ax - 2, alpha.top, ax + 2, alpha.bottom, mTrackerPaint);
        }
        mPaint.setShader(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (satValRect().contains(x, y)) {
                    mTouchPanel = PANEL_SAT_VAL;
                } else if (hueRect().contains(x, y)) {
                    mTouchPanel = PANEL_HUE;
                } else if (mAlphaVisible && alphaRect().contains(x, y)) {
                    mTouchPanel = PANEL_ALPHA;
                } else {
                    mTouchPanel = PANEL_NONE;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                mTouchPanel = PANEL_NONE;
                return true;
        }
        if (mTouchPanel == PANEL_NONE) {
            return false;
        }
        getParent().requestDisallowInterceptTouchEvent(true);
        pick(x, y);
        return true;
    }

    /** Moves the touched panel's value to the touch point and reports the new colour. */
    private void pick(float x, float y) {
        int alpha = Color.alpha(mColor);
        if (mTouchPanel == PANEL_SAT_VAL) {
            RectF sv = satValRect();
            mHsv[1] = clamp((x - sv.left) / sv.width());
            mHsv[2] = 1f - clamp((y - sv.top) / sv.height());
        } else if (mTouchPanel == PANEL_HUE) {
            RectF hue = hueRect();
            mHsv[0] = 360f * (1f - clamp((y - hue.top) / hue.height()));
        } else {
            RectF bar = alphaRect();
            alpha = Math.round(255 * (1f - clamp((x - bar.left) / bar.width())));
        }
        mColor = Color.HSVToColor(alpha, mHsv);
        invalidate();
        if (mListener != null) {
            mListener.onColorChanged(mColor);
        }
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
