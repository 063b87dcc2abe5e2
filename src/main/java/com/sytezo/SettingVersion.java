package com.sytezo;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.d3a.defs.Relayout;
import com.sytezo.d3a.R;

public class SettingVersion extends LinearLayout {

    private RelativeLayout root;
    private TextView mTitleView;

    private TextView mCopyrightView;

    private TextView mEmailView;

    public SettingVersion(Context context) {
        this(context, null);
    }

    public SettingVersion(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingVersion(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is not passed on; super receives only the context and attrs.
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.setting_version, this);
        toInflate();
    }

    protected void toInflate() {
        root = (RelativeLayout) findViewById(R.id.rootbg);
        Relayout.scaleView(root);

        mTitleView = (TextView) findViewById(R.id.titleview);
        mTitleView.setTypeface(MyApp.currentTypeface());
        Relayout.scaleView(mTitleView);
        mTitleView.setVisibility(GONE);

        mCopyrightView = (TextView) findViewById(R.id.copyrightview);
        mCopyrightView.setTypeface(MyApp.currentTypeface());
        // In this ARGB value, alpha b2 applies over the grey 4b4b4b that the row views use, giving
        // a semi-transparent version of it.
        mCopyrightView.setTextColor(Color.parseColor("#b24b4b4b"));
        Relayout.scaleView(mCopyrightView);

        mEmailView = (TextView) findViewById(R.id.emailview);
        mEmailView.setTypeface(MyApp.currentTypeface());
        Relayout.scaleView(mEmailView);
        mEmailView.setVisibility(GONE);

        ui();
    }

    private void ui() {
        mTitleView.setText("");
        // The double 1.1 concatenates as "1.1", so the line reads "© Sample Works | Version 1.1 |
        // 0210".
        mCopyrightView.setText("©" + " Sample Works" + " | " + "Version " + 1.1 + " | 0210");
        mEmailView.setText("");
    }
}
