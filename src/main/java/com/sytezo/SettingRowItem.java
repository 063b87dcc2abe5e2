/*
 * A single settings row view with a title, a detail text and an icon, whose button reports taps to
 * the InterfaceSettingRow with its section and row. While the button is pressed, the row shrinks.
 * Rows at section 1, or at section 2 row 0, run a handler loop. The loop re-reads their on/off
 * state from Settings and, while off, alternates the icon between red and grey. The loop runs only
 * while the view is attached. ui() redraws every view from the fields, and each setter calls it
 * after changing one field.
 */
package com.sytezo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.d3a.defs.Defs;
import com.d3a.defs.Icons;
import com.d3a.defs.Relayout;
import com.d3a.defs.Settings;
import com.sytezo.d3a.R;

public class SettingRowItem extends LinearLayout {

    private Context mContext;

    private int mSection;

    private int mRow;

    private String mTitle;

    private String mText;

    private boolean mOnoff;

    private Defs.RowType mType;

    private InterfaceSettingRow mImpl;

    /**
     * This flips on every blink tick and picks red (true) or grey (false) while the row is off.
     */
    private boolean warningstate = false;

    /**
     * With no Looper argument, the handler binds to the creating thread's Looper; every message,
     * whatever its what, runs one bling tick.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            bling();
        }
    };

    private RelativeLayout rootLayout;

    private Animation startSmallAnimation;

    private Animation keepSmallAnimation;

    private Animation stopSmallAnimation;

    private Button mButton;

    private TextView mTitleView;

    private TextView mDetailView;

    private IconText mDetailImage;

    /**
     * Every other constructor delegates here; the layout is inflated into this view before
     * toInflate, which looks up its children.
     */
    public SettingRowItem(Context context, AttributeSet attrs,
            int section, int row, Defs.RowType type,
            String title, String text, boolean onoff, InterfaceSettingRow impl) {
        super(context, attrs);
        mContext = context;
        mSection = section;
        mRow = row;
        mType = type;
        mTitle = title;
        mText = text;
        mOnoff = onoff;
        mImpl = impl;
        LayoutInflater.from(context).inflate(R.layout.setting_row_item, this);
        toInflate();
    }

    public SettingRowItem(Context context, AttributeSet attrs) {
        // Used when inflated from XML; impl is null, so a tap on such a row reports nothing.
        this(context, attrs, 0, 0, Defs.RowType.TITLE, "", "", true, null);
    }

    public SettingRowItem(Context context, int section, int row, InterfaceSettingRow impl) {
        this(context, null, section, row, Defs.RowType.TITLE, "", "", true, impl);
    }

    public SettingRowItem(Context context, int section, int row, Defs.RowType type, InterfaceSettingRow impl) {
        this(context, null, section, row, type, "", "", true, impl);
    }

    public SettingRowItem(Context context,
            int section, int row, Defs.RowType type, String title, String text, boolean onoff, InterfaceSettingRow impl) {
        this(context, null, section, row, type, title, text, onoff, impl);
    }

    protected void toInflate() {

        mTitleView = (TextView) findViewById(R.id.titleview);
        mTitleView.setTypeface(MyApp.currentTypeface());
        mTitleView.setTextColor(Color.parseColor("#4b4b4b"));
        Relayout.scaleView(mTitleView);

        mDetailView = (TextView) findViewById(R.id.detailview);
        mDetailView.setTypeface(MyApp.currentTypeface());
        mDetailView.setTextColor(Color.parseColor("#4b4b4b"));
        Relayout.scaleView(mDetailView);
        // Detail views show only for the matching type, so a TITLE row shows just its title.
        mDetailView.setVisibility((mType == Defs.RowType.TEXT ? VISIBLE : GONE));

        mDetailImage = (IconText) findViewById(R.id.icontext);
        mDetailImage.setColor(Color.parseColor("#4b4b4b"));
        Relayout.scaleView(mDetailImage);
        mDetailImage.setVisibility((mType == Defs.RowType.IMAGE ? VISIBLE : GONE));

        action();
        ui();

        // This starts the blink loop right away; onAttachedToWindow checks hasMessages(0), so a
        // second loop is not queued.
        if (mSection == 1 || (mSection == 2 && mRow == 0))
            handler.sendEmptyMessage(0);
    }

    private void action() {
        rootLayout = (RelativeLayout) findViewById(R.id.rootbg);
        Relayout.scaleView(rootLayout);

        mButton = (Button) findViewById(R.id.button);
        mButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonPressed();
            }
        });

        startSmallAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_95_start);
        keepSmallAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_95_keep);
        stopSmallAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_95_stop);
        // When the shrink finishes, keepSmallAnimation holds the shrunken state until release.
        startSmallAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                rootLayout.startAnimation(keepSmallAnimation);
            }
        });
        // The animations run on rootLayout, not the button; returning false leaves the event to
        // the button, so its click listener still fires.
        mButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        rootLayout.startAnimation(startSmallAnimation);
                        break;
                    case MotionEvent.ACTION_UP:
                        rootLayout.startAnimation(stopSmallAnimation);
                        break;
                    // A cancelled gesture also plays the stop animation, so the row never stays
                    // shrunken.
                    case MotionEvent.ACTION_CANCEL:
                        rootLayout.startAnimation(stopSmallAnimation);
                        break;
                }
                return false;
            }
        });

    }

    /**
     * Each tick re-reads on/off from Settings, which overrides setOnoff, and re-queues itself
     * after Defs.warning_bling_time. For example, an off row shows red, grey, red, and so on,
     * while an on row shows yellow each tick.
     */
    private void bling() {
        if (mSection == 1 || (mSection == 2 && mRow == 0)) {
            mOnoff = Settings.settingRowOnoff(mSection, mRow);
            warningstate = !warningstate;
            mDetailImage.setIcon(Settings.settingRowDetailIcon(mOnoff));
            if (mOnoff) {
                mDetailImage.setShader(Defs.yellowShader(160f));
            } else {
                mDetailImage.setShader(
                        warningstate ? Defs.redShader(160f) :
                                Defs.colorShader(160f, Color.parseColor("#4b4b4b")));
            }
            handler.sendEmptyMessageDelayed(0, Defs.warning_bling_time);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The loop restarts only when no tick is pending, which avoids two loops toggling
        // warningstate together.
        if ((mSection == 1 || (mSection == 2 && mRow == 0)) && !handler.hasMessages(0))
            handler.sendEmptyMessage(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending ticks are removed so a detached row stops posting; reattaching restarts the
        // loop.
        handler.removeMessages(0);
        super.onDetachedFromWindow();
    }

    /**
     * An on row shows yellow and an off row red, but for blinking rows the next tick replaces this
     * shader. Section 0 row 2 always shows a dot; a gradient with equal end colors paints the flat
     * theme color.
     */
    private void ui() {
        mTitleView.setText(mTitle);
        mDetailView.setText(mText);
        mDetailView.setTextColor(Defs.settingDetailTextOnoffColor(mOnoff));
        mDetailImage.setIcon(Settings.settingRowDetailIcon(mOnoff));
        if (mOnoff) {
            mDetailImage.setShader(Defs.yellowShader(160f));
        } else {
            mDetailImage.setShader(Defs.redShader(160f));
        }
        if (mSection == 0 && mRow == 2) {
            mDetailImage.setIcon(Icons.SETTING_DETAIL_DOT);
            int cc = Color.parseColor(MyApp.settingmanager().getColor());
            mDetailImage.setShader(new LinearGradient(0, 0, 0, 100,
                    cc, cc, Shader.TileMode.CLAMP));
        }
    }

    private void buttonPressed() {
        // Rows built from XML have a null impl, so their taps are ignored.
        if (mImpl != null) {
            mImpl.settingRowPressed(mSection, mRow);
        }
    }

    /**
     * Each setter redraws every view, not just the changed one.
     */
    public void setTitleText(String text) {
        mTitle = text;
        ui();
    }

    public void setDetailText(String text) {
        mText = text;
        ui();
    }

    public void setOnoff(boolean onoff) {
        mOnoff = onoff;
        ui();
    }

    public int getSection() {
        return mSection;
    }

    public int getRow() {
        return mRow;
    }
}
