/*
 * Scales views from a design layout 640 dp wide to the current screen, using screen metrics kept
 * in static fields. setScreenParams must run first: it stores the pixel size and density and
 * derives mScale (screen width in dp / 640). scaleView, scaleBuiltInIcon and scaleDesignIcon all
 * read that value. The class also hands out one shared touch listener that tints a view's
 * background while it is pressed.
 */
package com.d3a.defs;

import android.graphics.ColorMatrixColorFilter;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 *
 * How This Works
 *
 * Set the screen parameters once, then scale views.
 *
 *    Relayout.setScreenParams(width, height, density);
 *    Relayout.scaleView(textView);
 *
 */

public class Relayout
{
    /**
     * The width in dp that layouts were designed for; every scale factor here is relative to it.
     */
    private static float DESIGN_WIDTH_DP = 640f;
    private static int scrWidth;
    private static int scrHeight;
    private static float scrDensity;
    private static float scrWidthDp;
    private static float scrHeightDp;
    private static float mScale;

    /**
     * Uses the pixel width, not the dp width, so the factor includes density: on a 1080 px wide
     * screen, 64 becomes round(1080 / 640 · 64) = 108. Before setScreenParams it returns 0.
     */
    public static int cvtDesignDp(int dp)
    {
        return Math.round(scrWidth / DESIGN_WIDTH_DP * dp);
    }
    /**
     * Gives the same value as cvtDesignDp without rounding.
     */
    public static float cvtDesignDpFloat(int dp)
    {
        return scrWidth / DESIGN_WIDTH_DP * dp;
    }

    // Color Matrix offset defs
    final private static float[] BUTTON_PRESSED = new float[]{
            2.00f, 0   , 0   , 0   , -50f,
            0   , 2.00f, 0   , 0   , -50f,
            0   , 0   , 2.00f, 0   , -50f,
            0   , 0   , 0   , 5.00f, 0   };
    /**
     * The identity matrix, which restores the original colors on release.
     */
    final private static float[] BUTTON_RELEASED = new float[]{
            1.00f, 0   , 0   , 0   , 0   ,
            0   , 1.00f, 0   , 0   , 0   ,
            0   , 0   , 1.00f, 0   , 0   ,
            0   , 0   , 0   , 1.00f, 0   };
    /**
     * Shared by every view passed to setButtonStateChangeListener. On press the pressed matrix
     * doubles each RGB channel and subtracts 50 (a channel of 100 becomes 150, and 200 clamps to
     * 255) and multiplies alpha by 5; on release the identity matrix is applied.
     */
    private static final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.getBackground().setColorFilter(new ColorMatrixColorFilter(BUTTON_PRESSED));
                v.setBackgroundDrawable(v.getBackground());
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.getBackground().setColorFilter(new ColorMatrixColorFilter(BUTTON_RELEASED));
                v.setBackgroundDrawable(v.getBackground());
            }
            // Returning false leaves the event unconsumed, so the view's own click handling still
            // runs.
            return false;
        }
    };
    public static void setButtonStateChangeListener(View v)
    {
        v.setOnTouchListener(touchListener);
    }

    /**
     * Must be called before any scaling. Calling it again recomputes mScale for later calls but
     * does not rescale views that were already scaled.
     */
    public static void setScreenParams(int width, int height, float density) {
        scrWidth = width;
        scrHeight = height;
        scrDensity = density;
        Relayout.screenDp();
        Relayout.logScreenParams();
    }

    public static float getScale() {
        return mScale;
    }

    public static void logScreenParams() {
        Defs.vlog("Screen: " + scrWidth + " x " + scrHeight);
        Defs.vlog("Screen Dp: " + scrWidthDp + " x " + scrHeightDp);
        Defs.vlog("Density: " + String.format("%f", scrDensity));
        Defs.vlog("MyScale: " + String.format("%f", mScale));
    }

    public static int getScreenWidthInPixel()
    {
        return scrWidth;
    }

    private static void screenDp() {
        scrWidthDp = scrWidth / scrDensity;
        scrHeightDp = scrHeight / scrDensity;

        // Example: 1080 × 1920 px at density 3 is 360 × 640 dp, giving mScale = 360 / 640 =
        // 0.5625.
        mScale = scrWidthDp / DESIGN_WIDTH_DP;
    }

    /*-------------------------*/
    /* Resize Views Generate   */
    /*-------------------------*/

    public static void scaleView(View view) {
        // Each call multiplies the view's current sizes, so scaling the same view twice applies
        // the factor twice.
        scaleView(view, mScale);
    }

    // scale Icon by built-in view size, default using 140dp
    public static void scaleBuiltInIcon(View view, float builtInViewSize) {
        // The factor is mScale · builtInViewSize / (140 · density): with mScale 0.5625, density 3
        // and builtInViewSize 210 px, it is 0.5625 · 210 / 420 = 0.28125.
        float _mScale = mScale;
        _mScale *= builtInViewSize;
        _mScale /= (140.0f * scrDensity);
        Relayout.scaleView(view, _mScale);
    }

    // scale Icon by Design View size, using design view size in pixel
    public static float scaleDesignIcon(float designViewSize) {
        // Returns a size instead of changing a view: 100 px with mScale 0.5625 gives 56.25.
        return (mScale * designViewSize);
    }

    private static void scaleView(View v, float scale) {
        // A null view is skipped; otherwise text size and padding are scaled first, then layout
        // size and margins.
        if (v == null) {
            return;
        }
        // Modify TextSize
        if (v instanceof TextView) {
            resetTextSize((TextView) v, scale);
        } else if (v instanceof Button) {
            resetTextSize((Button) v, scale);
        }
        // Modify Padding
        v.setPadding(
                convertFloatToInt( v.getPaddingLeft() * scale),
                convertFloatToInt( v.getPaddingTop() * scale),
                convertFloatToInt( v.getPaddingRight() * scale),
                convertFloatToInt( v.getPaddingBottom() * scale)
        );
        scaleLayoutParams(v.getLayoutParams(), scale);
    }
    /**
     * getTextSize is in pixels, so setting it back with COMPLEX_UNIT_PX applies only the scale and
     * not the density a second time.
     */
    private static void resetTextSize(TextView textView, float scale) {
        // Modify TextSize
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * scale);
        textView.setMaxWidth((int)(textView.getMaxWidth() * scale));

    }
    private static void resetTextSize(Button button, float scale) {
        // Modify TextSize
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, button.getTextSize() * scale);
    }
    /**
     * Only positive sizes and margins change, so MATCH_PARENT and WRAP_CONTENT (negative
     * constants) and zero or negative margins keep their values; the params object is edited in
     * place.
     */
    private static void scaleLayoutParams(ViewGroup.LayoutParams lp, float scale) {
        if (lp == null) {
            return;
        }
        // Modify Width & Height;
        if (lp.width > 0) {
            lp.width = convertFloatToInt(lp.width * scale);
        }
        if (lp.height > 0) {
            lp.height = convertFloatToInt(lp.height * scale);
        }
        // Modify Margins
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            if (mlp.leftMargin > 0) {
                mlp.leftMargin = convertFloatToInt(mlp.leftMargin * scale);
            }
            if (mlp.rightMargin > 0) {
                mlp.rightMargin = convertFloatToInt(mlp.rightMargin * scale);
            }
            if (mlp.topMargin > 0) {
                mlp.topMargin = convertFloatToInt(mlp.topMargin * scale);
            }
            if (mlp.bottomMargin > 0) {
                mlp.bottomMargin = convertFloatToInt(mlp.bottomMargin * scale);
            }
        }
    }

    /**
     * Math.round rounds half up: 2.5 → 3 and -2.5 → -2.
     */
    private static int convertFloatToInt(float f) {
        return Math.round(f);
    }
}
